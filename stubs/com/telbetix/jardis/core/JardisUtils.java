// Stand-in for the Jardis server framework (LSP/DAP over TCP): its version, as the jar manifest
// gives it.
package com.telbetix.jardis.core;

import java.util.EnumMap;
import java.util.Map;

public class JardisUtils {

    public enum JardisVersionMetadata {
        Version, Branch, Revision
    }

    /**
     * Empty when the classes do not come from a jar with an Implementation-Version.
     */
    public static Map<JardisVersionMetadata, String> getJardisVersionMetadatas() {
        Map<JardisVersionMetadata, String> metadatas = new EnumMap<>(JardisVersionMetadata.class);
        Package pkg = JardisUtils.class.getPackage();
        if (pkg != null && pkg.getImplementationVersion() != null) {
            metadatas.put(JardisVersionMetadata.Version, pkg.getImplementationVersion());
            metadatas.put(JardisVersionMetadata.Branch, String.valueOf(pkg.getSpecificationVersion()));
            metadatas.put(JardisVersionMetadata.Revision, String.valueOf(pkg.getImplementationVendor()));
        }
        return metadatas;
    }
}
