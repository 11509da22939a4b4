/*
 * Item-touch listener that reports single taps on a RecyclerView row to an OnItemClickListener,
 * together with the row's adapter position.
 */
package com.mirebex.pedometer.pro.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerClickListener implements  RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    GestureDetector gestureDetector;


    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

     public RecyclerClickListener(Context ctx,OnItemClickListener listener) {
         this.listener = listener;
         gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }



    });
}


    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept ){
    }



    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent ev) {
        View childView = view.findChildViewUnder(ev.getX(), ev.getY());
        // Returning false below leaves scrolling and the rows' own touch handling intact.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(ev)) {
            // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a row whose adapter
            // item was just removed.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        return false;
    }



    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }


}
