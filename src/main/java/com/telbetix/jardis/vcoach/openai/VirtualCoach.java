/*
 * Asks the OpenAI completion endpoint to finish a user prompt, using a per-language few-shot
 * template loaded from the classpath. Each returned choice is passed through that language's
 * filter and handed to a caller-supplied consumer. The client, model and session are fixed at
 * construction, and each call to complete reads the template again.
 */
package com.telbetix.jardis.vcoach.openai;

import com.telbetix.jardis.core.JardisSession;
import com.theokanning.openai.OpenAiService;
import com.theokanning.openai.completion.CompletionRequest;
import com.theokanning.openai.completion.CompletionResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualCoach {

    private final JardisSession jardisSession;

    private final Gpt3Model model;

    private final OpenAiService service;

    private static final Logger LOGGER = LoggerFactory.getLogger(VirtualCoach.class);

    /**
     * Builds the client from the session's OpenAI key, and passes the given timeout to
     * OpenAiService unchanged.
     */
    public VirtualCoach(JardisSession jardisSession, int timeout, Gpt3Model model) {
        this.model = model;
        this.jardisSession = jardisSession;
        service = new OpenAiService(jardisSession.getOpenAiKey(), timeout);
    }

    public VirtualCoach(JardisSession jardisSession) {
        this(jardisSession, 20, Gpt3Model.CodeDaVinci002);
    }

    public void complete(LanguageCompletion languageCompletion, String prompt, Consumer<String> completion) throws URISyntaxException, IOException {

        LOGGER.info("Completing prompt using model: {}", model.getId());
        LOGGER.info("prompt: {}", prompt);

        // The template is trimmed before every "<<prompt-by-user>>" marker is replaced by the
        // user's text, so whitespace around the file's content never reaches the model.
        // Temperature 0 keeps the output steady from call to call, and generation halts at the
        // first triple double quote.
        CompletionRequest request = CompletionRequest.builder()
                .model(model.getId())
                .prompt(loadFewShotExamples(languageCompletion.name()).trim().replace("<<prompt-by-user>>", prompt))
                .maxTokens(2500)
                .temperature(0.0)
                .topP(1.0)
                .frequencyPenalty(0.0)
                .presencePenalty(0.0)
                .stop(Collections.singletonList("\"\"\""))
                .user(jardisSession.getUser())
                .build();

        CompletionResult res = service.createCompletion(request);
        LOGGER.info("totalTokens usage: {}", res.getUsage().getTotalTokens());

        // The filter applied to each choice's text belongs to the same LanguageCompletion that
        // picked the template. The consumer runs once per choice, in list order, on the calling
        // thread.
        res.getChoices().forEach(completionChoice -> {
            LOGGER.info("completionChoice: {}", completionChoice);
            completion.accept(languageCompletion.getFilter().apply(completionChoice.getText()));
        });

        LOGGER.info("prompt completed");
    }

    /**
     * Loads "<languageId>.few-shot.txt" next to this class, from a folder or a jar. A missing
     * resource throws NullPointerException, and the bytes are decoded with the platform charset.
     */
    private String loadFewShotExamples(String languageId) throws IOException {
        try (InputStream examples = Objects.requireNonNull(getClass().getResourceAsStream(languageId + ".few-shot.txt"))) {
            return new String(examples.readAllBytes());
        }
    }
}
