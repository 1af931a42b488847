package com.norsatra.frontier;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsatra.frontier.view.CustomTextView;

// The views of one list cell, kept in the cell's tag.
public class ViewHolder {
    public CustomTextView deviceNameCustomTextView;
    public CustomTextView temperatureCustomTextView;
    public ImageButton deviceImageView;
    public RelativeLayout deviceHouseRelativeLayout;
    public RelativeLayout circleRelativeLayout;
    public ImageView batteryImageView;
    public ImageView heatImageView;
}
