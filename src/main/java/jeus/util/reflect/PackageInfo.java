/*
 * Package metadata; exposes only the name, modifiers and annotations from BasicInfo.
 */
package jeus.util.reflect;

public interface PackageInfo extends BasicInfo {
}
