package com.selnoren.making.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnoren.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture (the URL in the extra "image_url") over the whole screen; Back closes it.
 */
public class LargeImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code with no layout file, and the black background shows wherever
        // the picture does not fill the screen.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);
        // A failed load shows ic_add_image in place of the picture.
        Picasso.get().load(getIntent().getStringExtra("image_url")).error(R.drawable.ic_add_image).into(imageView);
    }
}
