// Stand-in for CityPicker's CityPickerView (com.lljjcoder): a real dialog with a bar (cancel, title,
// confirm) over three NumberPicker wheels (province, city, district) that starts on the configured place
// and reports the chosen one. The places are a small built-in list (every province-level division with two
// of its cities and a few districts each), not the full national register. NumberPicker always shows three
// rows and draws its own divider, so visibleItemsCount and the line colour/height are not applied.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    /** province:city=district,district;city=...|province:... */
    private static final String PLACES = "北京市:北京市=东城区,西城区,朝阳区,海淀区,丰台区"
            + "|天津市:天津市=和平区,河西区,南开区,滨海新区"
            + "|上海市:上海市=黄浦区,徐汇区,静安区,浦东新区"
            + "|重庆市:重庆市=渝中区,江北区,南岸区,渝北区"
            + "|河北省:石家庄市=长安区,桥西区,新华区,裕华区;唐山市=路南区,路北区,丰南区"
            + "|山西省:太原市=小店区,迎泽区,杏花岭区,万柏林区;大同市=平城区,云冈区"
            + "|内蒙古自治区:呼和浩特市=新城区,回民区,玉泉区,赛罕区;包头市=昆都仑区,青山区,东河区"
            + "|辽宁省:沈阳市=和平区,沈河区,皇姑区,铁西区;大连市=中山区,西岗区,沙河口区,甘井子区"
            + "|吉林省:长春市=南关区,朝阳区,绿园区,二道区;吉林市=船营区,昌邑区,丰满区"
            + "|黑龙江省:哈尔滨市=道里区,南岗区,道外区,香坊区;齐齐哈尔市=龙沙区,建华区,铁锋区"
            + "|江苏省:南京市=玄武区,秦淮区,鼓楼区,建邺区;苏州市=姑苏区,吴中区,相城区,虎丘区"
            + "|浙江省:杭州市=上城区,拱墅区,西湖区,滨江区;宁波市=海曙区,江北区,鄞州区"
            + "|安徽省:合肥市=瑶海区,庐阳区,蜀山区,包河区;芜湖市=镜湖区,鸠江区,弋江区"
            + "|福建省:福州市=鼓楼区,台江区,仓山区,晋安区;厦门市=思明区,湖里区,集美区,海沧区,同安区,翔安区"
            + "|江西省:南昌市=东湖区,西湖区,青云谱区,青山湖区;九江市=浔阳区,濂溪区,柴桑区"
            + "|山东省:济南市=历下区,市中区,槐荫区,天桥区;青岛市=市南区,市北区,黄岛区,崂山区"
            + "|河南省:郑州市=中原区,二七区,金水区,管城回族区;洛阳市=老城区,西工区,涧西区"
            + "|湖北省:武汉市=江岸区,江汉区,武昌区,洪山区;宜昌市=西陵区,伍家岗区,点军区"
            + "|湖南省:长沙市=芙蓉区,天心区,岳麓区,开福区;株洲市=荷塘区,芦淞区,石峰区"
            + "|广东省:广州市=越秀区,海珠区,天河区,白云区;深圳市=罗湖区,福田区,南山区,宝安区"
            + "|广西壮族自治区:南宁市=青秀区,兴宁区,江南区,西乡塘区;桂林市=秀峰区,叠彩区,象山区"
            + "|海南省:海口市=秀英区,龙华区,琼山区,美兰区;三亚市=海棠区,吉阳区,天涯区,崖州区"
            + "|四川省:成都市=锦江区,青羊区,金牛区,武侯区;绵阳市=涪城区,游仙区,安州区"
            + "|贵州省:贵阳市=南明区,云岩区,花溪区,乌当区;遵义市=红花岗区,汇川区,播州区"
            + "|云南省:昆明市=五华区,盘龙区,官渡区,西山区;大理白族自治州=大理市,祥云县,宾川县"
            + "|西藏自治区:拉萨市=城关区,堆龙德庆区,达孜区;日喀则市=桑珠孜区,南木林县"
            + "|陕西省:西安市=新城区,碑林区,莲湖区,雁塔区;宝鸡市=渭滨区,金台区,陈仓区"
            + "|甘肃省:兰州市=城关区,七里河区,西固区,安宁区;天水市=秦州区,麦积区"
            + "|青海省:西宁市=城东区,城中区,城西区,城北区;海东市=乐都区,平安区"
            + "|宁夏回族自治区:银川市=兴庆区,西夏区,金凤区;石嘴山市=大武口区,惠农区"
            + "|新疆维吾尔自治区:乌鲁木齐市=天山区,沙依巴克区,新市区,水磨沟区;克拉玛依市=克拉玛依区,独山子区,白碱滩区"
            + "|台湾省:台北市=中正区,大安区,信义区;高雄市=苓雅区,前镇区"
            + "|香港特别行政区:香港岛=中西区,湾仔区,东区,南区;九龙=油尖旺区,深水埗区,九龙城区"
            + "|澳门特别行政区:澳门半岛=花地玛堂区,圣安多尼堂区,大堂区;离岛=氹仔,路环";
    private static final String GAT = "台湾省香港特别行政区澳门特别行政区";

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final List<ProvinceBean> provinces = new ArrayList<>();
        for (String p : PLACES.split("\\|")) {
            String[] pc = p.split(":");
            if (!config.showGAT && GAT.contains(pc[0])) continue;
            ProvinceBean province = new ProvinceBean(pc[0]);
            for (String c : pc[1].split(";")) {
                String[] cd = c.split("=");
                CityBean city = new CityBean(cd[0]);
                for (String d : cd[1].split(",")) city.districts.add(new DistrictBean(d));
                province.cities.add(city);
            }
            provinces.add(province);
        }
        // The library shows its picker in a PopupWindow; this stub uses a Dialog held at the
        // bottom of the screen instead.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor(config.titleBackgroundColor));
        TextView cancel = text(config.cancelText, config.cancelTextColor, config.cancelTextSize);
        TextView confirm = text(config.confirmText, config.confirmTextColor, config.confirmTextSize);
        bar.addView(cancel);
        bar.addView(text(config.title, config.titleTextColor, config.titleTextSize), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        root.addView(wheels);
        final NumberPicker pp = wheel(wheels), cp = wheel(wheels), dp = wheel(wheels);
        int pi = 0;
        for (int i = 0; i < provinces.size(); i++) if (provinces.get(i).name.equals(config.province)) pi = i;
        fill(pp, provinces, pi, config.provinceCyclic);
        final List<CityBean> startCities = provinces.get(pi).cities;
        int ci = 0;
        for (int i = 0; i < startCities.size(); i++) if (startCities.get(i).name.equals(config.city)) ci = i;
        fill(cp, startCities, ci, config.cityCyclic);
        List<DistrictBean> startDistricts = startCities.get(ci).districts;
        int di = 0;
        for (int i = 0; i < startDistricts.size(); i++) if (startDistricts.get(i).name.equals(config.district)) di = i;
        fill(dp, startDistricts, di, config.districtCyclic);
        pp.setOnValueChangedListener((picker, o, n) -> {
            fill(cp, provinces.get(n).cities, 0, config.cityCyclic);
            fill(dp, provinces.get(n).cities.get(0).districts, 0, config.districtCyclic);
        });
        cp.setOnValueChangedListener((picker, o, n) ->
                fill(dp, provinces.get(pp.getValue()).cities.get(n).districts, 0, config.districtCyclic));
        cancel.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (listener != null) listener.onCancel();
        });
        confirm.setOnClickListener(v -> {
            ProvinceBean province = provinces.get(pp.getValue());
            CityBean city = province.cities.get(cp.getValue());
            dialog.dismiss();
            if (listener != null) listener.onSelected(province, city, city.districts.get(dp.getValue()));
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!config.showBackground) window.setDimAmount(0f);
        dialog.show();
    }

    private NumberPicker wheel(LinearLayout wheels) {
        NumberPicker picker = new NumberPicker(context);
        // drawShadows only turns the NumberPicker's fading edges on or off, in place of the
        // shading the library's wheels draw over their top and bottom rows.
        picker.setVerticalFadingEdgeEnabled(config.drawShadows);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void fill(NumberPicker picker, List<?> items, int index, boolean cyclic) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).toString();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
        picker.setWrapSelectorWheel(cyclic);
    }

    private TextView text(String s, String color, int sizeSp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.parseColor(color));
        t.setTextSize(sizeSp);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }
}
