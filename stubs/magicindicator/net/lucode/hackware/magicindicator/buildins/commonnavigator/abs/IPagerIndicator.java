// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the line/marker drawn under the titles; only the members this app needs.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
