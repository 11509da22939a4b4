package com.mirebex.pedometer.pro.activity;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;

/**
 * One page of the intro: a picture as wide as the display, two texts and a button, Next on the
 * first page and Start on the last.
 */
public class WelcomeSlideFragment extends Fragment {

    /**
     * Implemented by the hosting activity; Start leaves the intro through it.
     */
    public interface Callback {
        void finishToMain();
    }

    private Display display;

    /**
     * Kept in the arguments, so a page restored by the fragment manager shows the same slide.
     */
    public void setPosition(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_slide, container, false);
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            rootView.findViewById(R.id.slideImage).getLayoutParams().width = size.x;
        }
        TextView text1 = (TextView) rootView.findViewById(R.id.slideText1);
        TextView text2 = (TextView) rootView.findViewById(R.id.slideText2);
        if (getArguments().getInt("position") == 0) {
            text1.setText(R.string.welcome_one_txt1);
            text2.setText(R.string.welcome_one_txt2);
        } else {
            text1.setText(R.string.welcome_two_txt1);
            text2.setText(R.string.welcome_two_txt2);
            Button startButton = (Button) rootView.findViewById(R.id.slideButton);
            startButton.setText(R.string.button_start_title);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Callback) getActivity()).finishToMain();
                }
            });
        }
        return rootView;
    }
}
