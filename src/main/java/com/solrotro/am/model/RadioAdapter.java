/*
 * Binds Radio items to list rows and reuses row views the list hands back. getView inflates a row
 * only when no old view is offered, and keeps that row's image and title views in a ViewHolder
 * stored as the view's tag. It then sets the title to the radio's name and the image to the
 * drawable named by its logo, or to a default drawable.
 */
package com.solrotro.am.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotro.am.R;

import java.util.List;

import net.dalteto.util.Utils;

public class RadioAdapter  extends ArrayAdapter < Radio> {

    public RadioAdapter (Context context, int layoutResourceId, List<Radio> radios) {
        super(context, layoutResourceId, radios);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.stations_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Reused rows got their tag in the inflate branch, so this cast holds for views this
            // adapter made.
            holder = (ViewHolder) convertView.getTag();
        }

        Radio radio = getItem(position);

        int resID = Utils.getResIdFromName(radio.getLogo());
        Log.d("RADIO LOGO",radio.getLogo()+"---"+resID);

        holder.tvName.setText(radio.getName());
        // A zero id means no drawable matched the logo name. Setting the default image here also
        // replaces a reused row's previous logo.
        if (resID!=0)
        	holder.imgView.setImageResource(resID);
        else
        	holder.imgView.setImageResource(R.drawable.station_default);
        
        return convertView;
    }

    public static class ViewHolder {
        public ImageView imgView;
        public TextView tvName;

        public ViewHolder(View v) {
            imgView = (ImageView) v.findViewById(R.id.image);
            tvName = (TextView) v.findViewById(R.id.title);
        }
    }
}
