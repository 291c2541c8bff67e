// A working replacement of MagicIndicator 1.7 (net.lucode.hackware.magicindicator), written for this project from its calls; not the vendor's code.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A mark drawn under the titles; the navigator shows it when it is a View. */
public interface IPagerIndicator {
}
