/*
 * Holds the migration tool's version strings; MigrationToJeus prints the full one for -version,
 * and main prints both.
 */
package jeus.tool.migration;

public class MigrationToolVersion {
    public static final String version = "Migration 1";
    public static final String full_version = "Migration 1.0.0.b2";

    public static String getVersion() {
        return version;
    }

    public static void main(String[] args) {
        System.out.println(version);
        System.out.println(full_version);
        System.out.flush();
    }
}
