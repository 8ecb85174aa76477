/*
 * Hosts two tabs, the current house and all houses, in a pager driven by a sliding tab bar whose
 * titles come from string resources. The title bar's left icon finishes the screen, and a
 * right-hand text entry opens a page in WebViewActivity that carries the stored token. When a
 * result with the configured permission request code returns an enclosure id and a project name,
 * AddFamilyMembersAct is started with both. Views are looked up once and kept in viewCache.
 */
package com.dalvoza.ruihome.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseLazyFragment;
import com.dalvoza.ruihome.base.BaseMvpActivity;
import com.dalvoza.ruihome.bean.House;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.ui.main.MainPagerAdapter;
import com.dalvoza.ruihome.ui.web.WebViewActivity;
import com.dalvoza.ruihome.utils.AppConfig;
import com.dalvoza.ruihome.views.TitleLayout;
import com.dalvoza.ruihome.views.ViewPagerSlide;
import com.haoge.easyandroid.easy.EasySharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * "My house" screen with tabs for the current house and all houses
 */
public final class MyhouseAct extends BaseMvpActivity implements OnTabSelectListener {
    /**
     * Filled lazily by getCachedView, so each view is found once and reused for the life of the
     * activity.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Tab pages
     */
    private List<? extends BaseLazyFragment> tabFragments = Arrays.asList(new BaseLazyFragment[]{
        new CurrentHouseFragment(),
        new OtherHouseFragment()
    });

    @Override
    public int getLayoutId() {
        return R.layout.act_my_house;
    }

    @Override
    public void initData(Bundle bundle) {
        // Titles are matched to pages by index, so their order must follow tabFragments: current
        // house first, then all houses.
        String[] titles = {
            getString(R.string.house_current),
            getString(R.string.house_all)
        };
        ((ViewPagerSlide) getCachedView(R.id.viewPager)).setAdapter(new MainPagerAdapter(getSupportFragmentManager(), tabFragments));
        ((SlidingTabLayout) getCachedView(R.id.tabLayout)).setOnTabSelectListener(this);
        ((SlidingTabLayout) getCachedView(R.id.tabLayout)).setViewPager((ViewPager) getCachedView(R.id.viewPager), titles);
        ((TitleLayout) getCachedView(R.id.titleLayout)).setLeftIconfinishActivity(this);
        // The family-member entry is shown for every employee type except "10". Objects.equals is
        // null-safe, so a null type also shows it.
        if (!Objects.equals("10", EasySharedPreferences.Companion.load(House.class).getEmployeeType())) {
            ((TitleLayout) getCachedView(R.id.titleLayout)).setRightTextClickListener("家庭成员", view -> {
                try {
                    // The base URL comes from AppConfig, and the redirectData value is already
                    // percent-encoded in the literal. Only the token is encoded here, as UTF-8, so
                    // characters such as + or = in it reach the server intact.
                    WebViewActivity.start(this, AppConfig.INSTANCE.getEasygoUrl()+"wx/thirdPartyEntry?redirectData=%7B%22name%22%3A%22registerFace%22%7D&token="+URLEncoder.encode(EasySharedPreferences.Companion.load(Token.class).getToken(),"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this only satisfies
                    // the checked exception by rethrowing it unchecked.
                    throw new RuntimeException(e);
                }
            });
        }

    }

    /**
     * A tab tap switches the pager to the page at the same index.
     */
    @Override
    public void onTabSelect(int position) {
        ((ViewPagerSlide) getCachedView(R.id.viewPager)).setCurrentItem(position);
    }

    /**
     * Tapping the already selected tab does nothing.
     */
    @Override
    public void onTabReselect(int position) {
    }

    /**
     * Looks up a view by id and caches it
     */
    @Override
    public View getCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // A null lookup is not cached, so an id not yet in the layout is searched for again on the
        // next call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the configured permission request code that carry data are handled; the
        // result code is not checked.
        if (data != null && requestCode == AppConfig.INSTANCE.getPermissionRequestCode()) {
            // -1 is the marker for a missing enclosureId.
            long enclosureId = data.getLongExtra("enclosureId", -1);
            String projectName = data.getStringExtra("projectName");
            // All three conditions must hold. For example, enclosureId 42 with projectName "A"
            // starts the screen, while a missing id (read as -1) or an empty name does nothing.
            if (projectName != null && enclosureId != -1 && projectName.length() > 0) {
                AnkoInternals.internalStartActivity(this, AddFamilyMembersAct.class, new Pair[]{
                    TuplesKt.to("enclosureId", enclosureId),
                    TuplesKt.to("projectName", projectName),

                });
            }
        }
    }
}
