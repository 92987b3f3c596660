/*
 * Feeds a ViewPager one ImageView per entry of two parallel string arrays. The image URL at index
 * i is loaded into the page with Picasso, and a tap on that page opens the link at the same index
 * through an ACTION_VIEW intent. The ImageView itself is the page key that instantiateItem returns
 * and destroyItem removes.
 */
package com.aldator.odontosmart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

/**
 * Páginas de los carruseles de anuncios y logos de MenuPrincipal: cada una muestra su imagen y
 * abre su enlace al tocarla.
 */
public class AnunciosSwipeAdapter extends PagerAdapter {

    private Context context;
    private String[] imagenes;
    /**
     * Must hold at least as many entries as imagenes, because the page count comes from imagenes
     * alone and each tap reads enlaces at the page's own position.
     */
    private String[] enlaces;

    public AnunciosSwipeAdapter(Context context, String[] imagenes, String[] enlaces) {
        this.context = context;
        this.imagenes = imagenes;
        this.enlaces = enlaces;
    }

    @Override
    public int getCount() {
        // Sin anuncios MenuPrincipal no llena los arreglos.
        return imagenes == null ? 0 : imagenes.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page object, so identity is the whole
        // match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imagen = new ImageView(context);
        imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso loads asynchronously, so the page is added right away and shows its image when
        // the download arrives.
        Picasso.with(context).load(imagenes[position]).into(imagen);
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured per page, so each listener keeps opening its own
                // link no matter which page is showing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(enlaces[position]));
                context.startActivity(intent);
            }
        });
        container.addView(imagen);
        return imagen;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same ImageView that instantiateItem added, since that view is the page
        // object.
        container.removeView((View) object);
    }
}
