/*
 * Decodes the images captured during the liveness check and shows them as a horizontal thumbnail
 * strip under one large preview. ImageManager supplies the raw bytes, and
 * ResultPicturesRecyclerAdapter is given this fragment and the decoded bitmaps. onPictureSelected
 * puts a chosen bitmap into the large view.
 */
package com.norlabex.weishuo.motion.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.adapter.ResultPicturesRecyclerAdapter;
import com.sensetime.liveness.motion.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测拍下的图片：上面大图，下面缩略图条，点缩略图切换大图
 */
public class ShowPicturesFragment extends Fragment {
    private ImageView bigImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_pictures, container, false);
        bigImage = root.findViewById(R.id.img_big);
        List<Bitmap> bitmaps = new ArrayList<>();
        // Byte arrays that BitmapFactory cannot decode come back as null and are dropped. Adapter
        // positions therefore count only images that decoded.
        for (byte[] bytes : ImageManager.getInstance().getImageResult()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        ResultPicturesRecyclerAdapter adapter = new ResultPicturesRecyclerAdapter(this);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_pictures);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        adapter.addImageList(bitmaps);
        // The first decoded image is previewed at start. If nothing decoded, the large view stays
        // empty.
        if (!bitmaps.isEmpty()) {
            onPictureSelected(0, bitmaps.get(0));
        }
        return root;
    }

    /**
     * Relies on bigImage, which is assigned in onCreateView, so it must not be called before the
     * view exists.
     */
    public void onPictureSelected(int position, Bitmap bitmap) {
        bigImage.setImageBitmap(bitmap);
    }
}
