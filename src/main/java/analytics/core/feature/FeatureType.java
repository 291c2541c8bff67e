/*
 * Maps each SDK feature to a numeric code and a name. Lookup by code goes through CODE_MAP, and
 * lookup by name scans the constants.
 */
package analytics.core.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK features that can be switched on, by code and name.
 */
public enum FeatureType {
  CHECK_UPDATE(0, "checkUpdate");

  public static final Map<Integer, FeatureType> CODE_MAP = new HashMap<>();

  static {
    // Filled once when the enum loads, after every constant exists; a code with no constant gives
    // null from get.
    for (FeatureType type : values()) CODE_MAP.put(type.code, type);
  }

  private final int code;
  private final String name;

  FeatureType(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public static FeatureType fromName(String name) {
    for (FeatureType type : values()) {
      if (type.name.equals(name)) return type;
    }
    throw new IllegalArgumentException("unknown feature " + name);
  }
}
