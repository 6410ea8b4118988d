package fr.belradex.apps.android.fd10217.customClass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The garage page's gallery pager (Item_0_Fragment); it pages as a plain ViewPager does.
 */
public class SpecialViewPager extends ViewPager {

    public SpecialViewPager(Context context) {
        super(context);
    }

    public SpecialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
