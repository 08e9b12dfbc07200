/*
 * Resolves MB source members to files in the environment's libraries, where obj1 P is the member
 * kind and K is the name. readSourceFileContent returns the file's text, and sourceFileLink
 * returns a URL to the file's folder in the development-environment data source. Both map P to an
 * extension through extDictionary and build the relative path P/K+ext with sourceFilePath. They
 * then search the libraries with SourceManager.findFilePath and throw when P is unmapped or no
 * file is found.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.annotations.DocsServiceParam;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.datasource.WebServiceDataSource;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@DocsService(name = "JATRE_29C", description = "MB entity development")
public class JATRE_29C extends KokosService {

	 /**
	  * Key of the data source whose URL prefixes the folder link. When it is absent, an empty
	  * WebServiceDataSource is used instead.
	  */
	 private static final String DATASOURCE_ID = "default_development_environment";
	 /**
	  * Maps member kind to file extension, with JASRC and QILEGEN both mapping to ".rpgle". Any
	  * kind not listed here is rejected by both service methods.
	  */
	 static final Map<String, String> extDictionary;
	 static {
		 extDictionary = new HashMap<>();
		 extDictionary.put("SCP_SCH", ".sch");
		 extDictionary.put("SCP_LAY", ".lay");
		 extDictionary.put("SCP_SET", ".set");
		 extDictionary.put("SCP_CLO", ".clo");
		 extDictionary.put("JASRC", ".rpgle");
		 extDictionary.put("QILEGEN", ".rpgle");
		 extDictionary.put("ENTITIES", ".java");
		 extDictionary.put("RELOAD_METADATA", ".json");
		 extDictionary.put("COBOL", ".cbl");
	 }
	 
	 @ServiceMethod("LET")
	 @DocsServiceMethod(
			 component = "CDE",
			 function = "LET",
			 description = "Return the content of MB instance",
			 obj1 = @DocsServiceParam(param = "MB;[P1];[K1]", optional = false)
	 )
	 public void readSourceFileContent(Fun fun, ExecutionContext context) throws Exception {
		 // The lookup is an exact, case-sensitive key match. For example, "scp_sch" is not
		 // supported while "SCP_SCH" maps to ".sch".
		 String ext = extDictionary.get(fun.getObj1().getP());
		 if (ext == null) {
			 throw new Exception("MB;" + fun.getObj1().getP() + ";" + fun.getObj1().getK() + " not supported!");
		 }
		 Path filePath = sourceFilePath(fun, ext);
		 Path path = SourceManager.findFilePath(context.getEnv().getLibraries(), filePath);
		 if (path != null) {
			 StringBuilder content = new StringBuilder();
			 // Files.readAllLines decodes as UTF-8 and throws on malformed bytes. Each line is
			 // re-joined with "\n", so CRLF files come back with LF endings, and an empty file
			 // yields an empty string.
			 Files.readAllLines(path).forEach((s) -> content.append(s).append("\n"));
			 writeRawDataContent(content.toString());
		 } else {
			 throw new Exception("File " + filePath.toString() + " not found");
		 }
	 }
	 
	 @ServiceMethod("EDT.LNK")
	 @DocsServiceMethod(
			 component = "TRE",
			 function = "EDT.LNK",
			 description = "Return the link of development environment of MB instance",
			 obj1 = @DocsServiceParam(param = "MB;[P1];[K1]", optional = false)
	 )
	 public void sourceFileLink(Fun fun, ExecutionContext context) throws Exception {
		 String ext = extDictionary.get(fun.getObj1().getP());
		 if (ext == null) {
			 throw new Exception("MB;" + fun.getObj1().getP() + ";" + fun.getObj1().getK() + " not supported!");
		 }
		 Path filePath = sourceFilePath(fun, ext);
		 Path foundPath = SourceManager.findFilePath(context.getEnv().getLibraries(), filePath);
		 // The link points at the containing folder, not at the file. For example, a match at
		 // lib/SCP_SCH/A.sch links to lib/SCP_SCH.
		 Path path = foundPath != null ? foundPath.getParent() : null;
		 WebServiceDataSource devEnvironmentDataSource = context.getEnv().getDataSources().getOrDefault(DATASOURCE_ID, new WebServiceDataSource()).asWebServiceDataSource();
		 // The folder path's text is appended as-is after "/?folder=". The URL is only written
		 // when a file was found.
		 String url = devEnvironmentDataSource.getUrl() + "/?folder=" + path;
		 if (path != null) {
			 writeTreeNode(
						TelbetixTreeNodeBuilder.builder().content(
							TelbetixObjectBuilder.builder()
								.tpk("J1","URL", url)
								.build()).build(), 
								false); 
		 } else {
			 throw new Exception("File " + filePath.toString() + " not found");
		 }
	 }

	 /**
	  * Builds P/K+ext without normalising it, but checks the normalised form. For example, P
	  * "SCP_SCH" with K "A" gives SCP_SCH/A.sch, while K "../X" normalises to X.sch outside
	  * SCP_SCH and is rejected. An absolute path, and a name that normalises to the P folder
	  * itself, are rejected too.
	  */
	 private static Path sourceFilePath(Fun fun, String ext) throws Exception {
		 Path folder = Paths.get(fun.getObj1().getP()).normalize();
		 Path filePath = Paths.get(fun.getObj1().getP(), fun.getObj1().getK() + ext);
		 Path normalized = filePath.normalize();
		 if (filePath.isAbsolute() || !normalized.startsWith(folder) || normalized.equals(folder)) {
			 throw new Exception("MB;" + fun.getObj1().getP() + ";" + fun.getObj1().getK() + " not supported!");
		 }
		 return filePath;
	 }
}
