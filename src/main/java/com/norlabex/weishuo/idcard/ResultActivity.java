/*
 * Shows the fields of a finished scan, reading every value from the intent extras that
 * MainActivity copied from the scanner's result. Front and back card images are decoded from file
 * paths and given rounded corners. Each text line is filled from a format template, and a line
 * whose value is missing is hidden instead. Card-type lines turn the stored enum name back into an
 * IdCardSource and show its label from IdCardUtil.
 */
package com.norlabex.weishuo.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.sensetime.senseid.sdk.ocr.id.IdCardSource;

public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar shows only the up arrow, and its click finishes this activity, returning to
        // MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The front and back blocks are independent, so a one-sided scan shows only the image
        // whose path is present.
        if (getIntent().getStringExtra("extra_front_result_image") != null) {
            // Corner radius of 3.5 dp in pixels, truncated by the cast: at density 2.0 it is 7, at
            // 1.5 it is 5 (from 5.25).
            int roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5F,
                    getResources().getDisplayMetrics());
            Bitmap frontBitmap = BitmapFactory.decodeFile(getIntent()
                    .getStringExtra("extra_front_result_image"));
            ((ImageView) findViewById(R.id.img_card_front))
                    .setImageBitmap(getRoundCornerImage(frontBitmap, roundPx));
        }

        if (getIntent().getStringExtra("extra_back_result_image") != null) {
            int roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5F,
                    getResources().getDisplayMetrics());
            Bitmap backBitmap = BitmapFactory.decodeFile(getIntent()
                    .getStringExtra("extra_back_result_image"));
            ((ImageView) findViewById(R.id.img_card_back))
                    .setImageBitmap(getRoundCornerImage(backBitmap, roundPx));
        }
        bindValue(R.id.txt_name, R.string.label_result_name,
                getIntent().getStringExtra("extra_name"));
        // Needs both sex and nation; if either is null the whole line is hidden.
        bindValue(R.id.txt_gender_nation, R.string.label_result_gender_nation,
                getIntent().getStringExtra("extra_sex"),
                getIntent().getStringExtra("extra_nation"));
        bindValue(R.id.txt_birthday, R.string.label_result_birthday,
                getIntent().getStringExtra("extra_birthday"));
        bindValue(R.id.txt_card_number, R.string.label_result_card_number,
                getIntent().getStringExtra("extra_number"));
        String frontSource = getIntent().getStringExtra("extra_front_image_source");
        // Null or empty hides the line; otherwise the string must match an IdCardSource constant
        // name exactly, or valueOf throws IllegalArgumentException.
        if (TextUtils.isEmpty(frontSource)) {
            findViewById(R.id.txt_card_type_front).setVisibility(View.GONE);
        } else {
            bindValue(R.id.txt_card_type_front, R.string.label_result_card_type_front,
                    IdCardUtil.getIdCardType(this, IdCardSource.valueOf(frontSource)));
        }
        bindValue(R.id.txt_address, R.string.label_result_address,
                getIntent().getStringExtra("extra_address"));
        bindValue(R.id.txt_authority, R.string.label_result_authority,
                getIntent().getStringExtra("extra_authority"));
        bindValue(R.id.txt_time_limit, R.string.label_result_time_limit,
                getIntent().getStringExtra("extra_timelimit"));
        String backSource = getIntent().getStringExtra("extra_back_image_source");
        if (TextUtils.isEmpty(backSource)) {
            findViewById(R.id.txt_card_type_back).setVisibility(View.GONE);
        } else {
            bindValue(R.id.txt_card_type_back, R.string.label_result_card_type_back,
                    IdCardUtil.getIdCardType(this, IdCardSource.valueOf(backSource)));
        }
        TextView txtVersion = (TextView)findViewById(R.id.txt_version);

    }

    /**
     * Hides the view and leaves its text as is when any value is null; an empty string is not null
     * and is still shown. Otherwise the values fill the template's format arguments in order, so
     * the template needs one placeholder per value.
     */
    private void bindValue(int textView, int template, Object... values) {
        for (Object obj : values) {
            if (obj == null) {
                findViewById(textView).setVisibility(View.GONE);
                return;
            }
        }
        ((TextView) findViewById(textView)).setText(getString(template, values));
    }

    /**
     * Returns a copy with corners rounded to the given pixel radius, then recycles the input.
     * Callers must not use the passed bitmap afterwards. A null bitmap (the file was missing or
     * not decodable) gives null, so the ImageView stays empty.
     */
    private static Bitmap getRoundCornerImage(Bitmap bitmap, int pixel) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
        // transparent.
        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect src = new Rect(0, 0, width, height);
        final RectF rectf = new RectF(src);
        // Draws an opaque rounded rectangle that serves as the mask for the next draw.
        canvas.drawRoundRect(rectf, pixel, pixel, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the image
        // shows inside the rounded shape and the corners stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect draws the whole bitmap into src, which has the same size, so nothing
        // is scaled.
        canvas.drawBitmap(bitmap, null, src, paint);
        bitmap.recycle();
        return roundBitmap;
    }
}
