// Stand-in for CityPicker's CityConfig: the look of the city picker and the place it starts on.
package com.lljjcoder.citywheel;

public class CityConfig {
    public enum WheelType { PRO_CITY_DIS }

    public String title = "", confirmText = "确定", cancelText = "取消";
    public int titleTextSize = 18, confirmTextSize = 16, cancelTextSize = 16, visibleItemsCount = 5, lineHeight = 1;
    public String titleTextColor = "#000000", titleBackgroundColor = "#E9E9E9", confirmTextColor = "#0000FF",
            cancelTextColor = "#0000FF", lineColor = "#C7C7C7";
    public WheelType wheelType = WheelType.PRO_CITY_DIS;
    public boolean showBackground = true, provinceCyclic = true, cityCyclic = true, districtCyclic = true,
            drawShadows = true, showGAT = true;
    public String province, city, district;

    public static class Builder {
        private final CityConfig c = new CityConfig();

        public Builder title(String v) { c.title = v; return this; }

        public Builder titleTextSize(int v) { c.titleTextSize = v; return this; }

        public Builder titleTextColor(String v) { c.titleTextColor = v; return this; }

        public Builder titleBackgroundColor(String v) { c.titleBackgroundColor = v; return this; }

        public Builder confirTextColor(String v) { c.confirmTextColor = v; return this; }

        public Builder confirmText(String v) { c.confirmText = v; return this; }

        public Builder confirmTextSize(int v) { c.confirmTextSize = v; return this; }

        public Builder cancelTextColor(String v) { c.cancelTextColor = v; return this; }

        public Builder cancelText(String v) { c.cancelText = v; return this; }

        public Builder cancelTextSize(int v) { c.cancelTextSize = v; return this; }

        public Builder setCityWheelType(WheelType v) { c.wheelType = v; return this; }

        public Builder showBackground(boolean v) { c.showBackground = v; return this; }

        public Builder visibleItemsCount(int v) { c.visibleItemsCount = v; return this; }

        public Builder province(String v) { c.province = v; return this; }

        public Builder city(String v) { c.city = v; return this; }

        public Builder district(String v) { c.district = v; return this; }

        public Builder provinceCyclic(boolean v) { c.provinceCyclic = v; return this; }

        public Builder cityCyclic(boolean v) { c.cityCyclic = v; return this; }

        public Builder districtCyclic(boolean v) { c.districtCyclic = v; return this; }

        public Builder drawShadows(boolean v) { c.drawShadows = v; return this; }

        public Builder setLineColor(String v) { c.lineColor = v; return this; }

        public Builder setLineHeigh(int v) { c.lineHeight = v; return this; }

        /** false leaves out Hong Kong, Macao and Taiwan. */
        public Builder setShowGAT(boolean v) { c.showGAT = v; return this; }

        public CityConfig build() { return c; }
    }
}
