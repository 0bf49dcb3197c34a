/*
 * Plain holder of one effect's values, every one kept as a string.
 */
package org.dalmevia.dalmevia.utility;

// One effect of assets/art.json
public class EffectItem {
    public String id;
    public String styleId;
    public String name;
    public String defaultIntensity;
    public String sharpenId;
}
