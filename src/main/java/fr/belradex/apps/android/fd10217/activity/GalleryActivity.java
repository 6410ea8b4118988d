package fr.belradex.apps.android.fd10217.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.adapter.ScreenSlidePagerAdapter;

/**
 * Full screen pager of a car's images, opened at the tapped one; extras "urls" (all the image
 * URLs) and "pos" (the index to show first).
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        ViewPager gallery_viewpager = (ViewPager) findViewById(R.id.gallery_viewpager);
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(this, getSupportFragmentManager());
        adapter.setUrls(getIntent().getStringArrayExtra("urls"));
        gallery_viewpager.setAdapter(adapter);
        gallery_viewpager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
