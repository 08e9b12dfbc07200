package com.telbetix.kokos.sdk.variable;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.variable.TelbetixVariable.TelbetixVariablePrefix;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Preloads a key-to-value map from the FUN and the current user at construction. resolve
 * substitutes those values into an expression and asks the subclass callbacks for &OA and &G00
 * keys. The map only grows, so one instance serves a single FUN.
 */
public abstract class ITelbetixVariableManager implements ITelbetixVariableCallback {

    private final Fun fun;
    private final ExecutionContext context;

    /**
     * For the fixed entries the "regex" is used only as a literal map key such as "&OG.CO".
     * Lookups in resolve are exact map gets, so the dot is not a wildcard there.
     */
    public enum TelbetixVariableDictionary {

        FUN_OG_CO(TelbetixVariablePrefix.FUN_OG.getName() + ".CO", "FUN Component"),
        FUN_OG_FU(TelbetixVariablePrefix.FUN_OG.getName() + ".FU", "FUN Service"),
        FUN_OG_ME(TelbetixVariablePrefix.FUN_OG.getName() + ".ME", "FUN Method"),
        FUN_OG_T1(TelbetixVariablePrefix.FUN_OG.getName() + ".T1", "Object type 1 of FUN"),
        FUN_OG_P1(TelbetixVariablePrefix.FUN_OG.getName() + ".P1", "Object parameter 1 of FUN"),
        FUN_OG_K1(TelbetixVariablePrefix.FUN_OG.getName() + ".K1", "Object code 1 of FUN"),
        FUN_OG_T2(TelbetixVariablePrefix.FUN_OG.getName() + ".T2", "Object type 2 of FUN"),
        FUN_OG_P2(TelbetixVariablePrefix.FUN_OG.getName() + ".P2", "Object parameter 2 of FUN"),
        FUN_OG_K2(TelbetixVariablePrefix.FUN_OG.getName() + ".K2", "Object code 2 of FUN"),
        FUN_OG_T3(TelbetixVariablePrefix.FUN_OG.getName() + ".T3", "Object type 3 of FUN"),
        FUN_OG_P3(TelbetixVariablePrefix.FUN_OG.getName() + ".P3", "Object parameter 3 of FUN"),
        FUN_OG_K3(TelbetixVariablePrefix.FUN_OG.getName() + ".K3", "Object code 3 of FUN"),
        FUN_OG_T4(TelbetixVariablePrefix.FUN_OG.getName() + ".T4", "Object type 4 of FUN"),
        FUN_OG_P4(TelbetixVariablePrefix.FUN_OG.getName() + ".P4", "Object parameter 4 of FUN"),
        FUN_OG_K4(TelbetixVariablePrefix.FUN_OG.getName() + ".K4", "Object code 4 of FUN"),
        FUN_OG_T5(TelbetixVariablePrefix.FUN_OG.getName() + ".T5", "Object type 5 of FUN"),
        FUN_OG_P5(TelbetixVariablePrefix.FUN_OG.getName() + ".P5", "Object parameter 5 of FUN"),
        FUN_OG_K5(TelbetixVariablePrefix.FUN_OG.getName() + ".K5", "Object code 5 of FUN"),
        FUN_OG_T6(TelbetixVariablePrefix.FUN_OG.getName() + ".T6", "Object type 6 of FUN"),
        FUN_OG_P6(TelbetixVariablePrefix.FUN_OG.getName() + ".P6", "Object parameter 6 of FUN"),
        FUN_OG_K6(TelbetixVariablePrefix.FUN_OG.getName() + ".K6", "Object code 6 of FUN"),

        /**
         * These two patterns are never written into the map. The constructor builds the real keys
         * from the parsed P and INPUT contents instead.
         */
        FUN_P_VAR(TelbetixVariablePrefix.FUN_P.getName() + "\\.(\\S+)", "Variable in FUN P"),
        FUN_INPUT_VAR(TelbetixVariablePrefix.FUN_INPUT.getName() + "\\.(\\S+)", "Variable in FUN INPUT"),

        AM_DV(TelbetixVariablePrefix.AM.getName() + ".DV", "Device"),
        AM_UT(TelbetixVariablePrefix.AM.getName() + ".UT", "User"),
        AM_LL(TelbetixVariablePrefix.AM.getName() + ".LL", "Environment name"),
        AM_DT(TelbetixVariablePrefix.AM.getName() + ".DT", "Date YYYYmmDD");

        private String regex;
        private String description;

        TelbetixVariableDictionary(String regex, String description) {
            this.setRegex(regex);
            this.setDescription(description);
        }

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }

    /**
     * Also caches everything resolve computes. A key stored with a null value counts as missing
     * and goes through the prefix switch again.
     */
    private Map<String, String> variables = new HashMap<>();
    /**
     * All three stay null until setupEntity. Every one must be non-null before an &OA key can be
     * resolved.
     */
    private String entityType = null;
    private String entityParameter = null;
    private String entityCode = null;

    /**
     * Default instantiation with execution context and fun string.
     *
     * @param fun     the FUN which is under execution
     * @param context the context of execution
     */
    public ITelbetixVariableManager(Fun fun, ExecutionContext context) {
        this.fun = fun;
        this.context = context;

        variables.put(TelbetixVariableDictionary.FUN_OG_CO.getRegex(), fun.getComponent());
        variables.put(TelbetixVariableDictionary.FUN_OG_FU.getRegex(), fun.getService());
        variables.put(TelbetixVariableDictionary.FUN_OG_ME.getRegex(), fun.getFunction());

        // getObj1() through getObj6() must all return non-null objects, or construction fails with
        // NullPointerException.
        variables.put(TelbetixVariableDictionary.FUN_OG_T1.getRegex(), fun.getObj1().getT());
        variables.put(TelbetixVariableDictionary.FUN_OG_P1.getRegex(), fun.getObj1().getP());
        variables.put(TelbetixVariableDictionary.FUN_OG_K1.getRegex(), fun.getObj1().getK());
        variables.put(TelbetixVariableDictionary.FUN_OG_T2.getRegex(), fun.getObj2().getT());
        variables.put(TelbetixVariableDictionary.FUN_OG_P2.getRegex(), fun.getObj2().getP());
        variables.put(TelbetixVariableDictionary.FUN_OG_K2.getRegex(), fun.getObj2().getK());
        variables.put(TelbetixVariableDictionary.FUN_OG_T3.getRegex(), fun.getObj3().getT());
        variables.put(TelbetixVariableDictionary.FUN_OG_P3.getRegex(), fun.getObj3().getP());
        variables.put(TelbetixVariableDictionary.FUN_OG_K3.getRegex(), fun.getObj3().getK());
        variables.put(TelbetixVariableDictionary.FUN_OG_T4.getRegex(), fun.getObj4().getT());
        variables.put(TelbetixVariableDictionary.FUN_OG_P4.getRegex(), fun.getObj4().getP());
        variables.put(TelbetixVariableDictionary.FUN_OG_K4.getRegex(), fun.getObj4().getK());
        variables.put(TelbetixVariableDictionary.FUN_OG_T5.getRegex(), fun.getObj5().getT());
        variables.put(TelbetixVariableDictionary.FUN_OG_P5.getRegex(), fun.getObj5().getP());
        variables.put(TelbetixVariableDictionary.FUN_OG_K5.getRegex(), fun.getObj5().getK());
        variables.put(TelbetixVariableDictionary.FUN_OG_T6.getRegex(), fun.getObj6().getT());
        variables.put(TelbetixVariableDictionary.FUN_OG_P6.getRegex(), fun.getObj6().getP());
        variables.put(TelbetixVariableDictionary.FUN_OG_K6.getRegex(), fun.getObj6().getK());

        // Each P entry is stored under "&PA." plus its key; for example, key X with value 1
        // becomes "&PA.X" -> "1". The distinct &PA and &IN prefixes keep P and INPUT entries from
        // overwriting each other.
        Map<String, String> pVariables = RegexManager.parseKeyValueBetweenBrackets(fun.getP());
        for (String pVarKey : pVariables.keySet()) {
            variables.put(TelbetixVariablePrefix.FUN_P.getName() + "." + pVarKey, pVariables.get(pVarKey));
        }

        Map<String, String> inputVariables = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
        for (String inputVarKey : inputVariables.keySet()) {
            variables.put(TelbetixVariablePrefix.FUN_INPUT.getName() + "." + inputVarKey, inputVariables.get(inputVarKey));
        }

        // context.getUser() must be non-null here.
        variables.put(TelbetixVariableDictionary.AM_DV.getRegex(), context.getUser().getDevice());
        variables.put(TelbetixVariableDictionary.AM_UT.getRegex(), context.getUser().getUsername());
        variables.put(TelbetixVariableDictionary.AM_LL.getRegex(), context.getUser().getEnvironment());
        // Eight digits in year, month, day order, in the default time zone. It is taken once at
        // construction, so a long-lived instance keeps that day.
        variables.put(TelbetixVariableDictionary.AM_DT.getRegex(), new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /**
     * This method resolve a TELBETIX variable returning value stored in the variable
     *
     * @param expression the expression which contains variables to calculate
     * @return the value calculated
     * @throws Exception when an &OA variable is used without a set up entity, or when resolving fails
     */
    public String resolve(String expression) throws Exception {
        Map<String, TelbetixVariable> vars = RegexManager.parseTelbetixVariableExpression(expression);
        // Longest key first, so a key that starts a longer one is not replaced inside it.
        Map<String, String> replacements = new TreeMap<>(Comparator.comparing(String::length).reversed()
                .thenComparing(Comparator.naturalOrder()));

        for (String key : vars.keySet()) {
            TelbetixVariable v = vars.get(key);
            String value = variables.get(key);
            // Only keys not already in the map reach the callbacks. Repeated keys therefore call
            // them at most once per instance while they return non-null.
            if (value == null) {
                switch (v.getPrefix()) {
                    case OA:
                        // All three entity parts are required. The exception is thrown before any
                        // substitution, so the expression is left unchanged.
                        if (entityType == null || entityParameter == null || entityCode == null) {
                            throw new Exception("You can setup entity if you want to resolve OAV variable");
                        }
                        value = resolveFromEntityOav(context, entityType, entityParameter, entityCode, v.getName());
                        break;

                    case G00:
                        value = resolveFromCache(context, v.getName());
                        break;

                    // A key with any other prefix that was not preloaded is replaced by an empty
                    // string, which erases it from the output.
                    default:
                        value = "";
                        break;
                }
            }

            // The value must be non-null, because Matcher.quoteReplacement below does not accept
            // null. Caching it here means a later setupEntity does not change &OA keys already
            // resolved.
            variables.put(key, value);
            replacements.put(key, value);
        }

        StringBuilder result = new StringBuilder(expression);
        // Substitution goes from the longest key to the shortest. Text inserted by one replacement
        // is still searched by the later ones.
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // Pattern.quote makes '&' and '.' match literally. quoteReplacement keeps '$' and '\'
            // in values from being read as group references.
            String pattern = Pattern.quote(entry.getKey());
            String replacementValue = Matcher.quoteReplacement(entry.getValue());
            result = new StringBuilder(result.toString().replaceAll(pattern, replacementValue));
        }

        return result.toString();
    }

    /**
     * Getter for field fun.
     *
     * @return the fun related to the variable parser
     */
    public Fun getFun() {
        return fun;
    }

    /**
     * Getter for field context.
     *
     * @return the context of execution
     */
    public ExecutionContext getContext() {
        return context;
    }

    /**
     * Setup entity used for resolve &OA variable. For more information about &OA, see {@link TelbetixVariable.TelbetixVariablePrefix}
     *
     * @param entityType      that entity type
     * @param entityParameter the entity parameter
     * @param entityCode      the entity code
     */
    public void setupEntity(String entityType, String entityParameter, String entityCode) {
        // The entity stays set for all later resolve calls. Passing any null makes &OA resolving
        // throw again.
        this.entityType = entityType;
        this.entityParameter = entityParameter;
        this.entityCode = entityCode;
    }

    /**
     * Resolve value from entity OAV. The method is invoked when you want resolve value from &OA variable
     *
     * @param context         the context of execution
     * @param entityType      the entity type
     * @param entityParameter the entity parameter
     * @param entityCode      the entity code
     * @param oavCode         the OAV code you want resolve
     * @return the string representing the value resolved from entity OAV
     */
    @Override
    public abstract String resolveFromEntityOav(ExecutionContext context, String entityType,
                                                String entityParameter, String entityCode, String oavCode) throws Exception;

    /**
     * Resolve value from the cache. The method is invoked when you want resolve value from &G00 variable
     *
     * @param context     the context of execution
     * @param variableKey the key from the cache to retrieve
     * @return the string representing the value resolved from the cache
     */
    @Override
    public abstract String resolveFromCache(ExecutionContext context, String variableKey) throws Exception;

}
