/*
 * Binds ApplicationInfoToShow entries to list rows that show each app's name, its icon and a
 * checkbox image for its selected flag. getView recycles rows through an AppViewHolder stored in
 * the view tag, so child views are looked up only when a row is first inflated. Rows read appList
 * by position, and appList is the same list handed to the superclass.
 */
package com.zallanor.flashalerts.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.model.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow>{

    ArrayList<ApplicationInfoToShow> appList = null;
    Context context;
    PackageManager packageManager;
    Integer[] data;

    public ApplicationAdapter(Context context, int resource, ArrayList<ApplicationInfoToShow> data) {
        super(context, resource, data);
        this.appList = data;
        this.context = context;
        // Kept for LoadAppIcon, which asks it for icons by package name.
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView( int position, View view, ViewGroup parent) {
        AppViewHolder viewHolder;
        View v = view;
        // With no recycled row, inflate one and tag it with a new holder; otherwise reuse the
        // holder tagged when that row was first inflated.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_app_layout, null);
            viewHolder = new AppViewHolder();
            viewHolder.tvName = v.findViewById(R.id.row_app_layput_tv_name);
            viewHolder.ivIcon = v.findViewById(R.id.row_app_layout_iv_icon);
            viewHolder.ivSelectApp = v.findViewById(R.id.row_app_layout_iv_cb);
            v.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) v.getTag();
        }
        try{
            ApplicationInfoToShow app = appList.get(position);
            viewHolder.tvName.setText(app.getName());
            viewHolder.ivIcon.setImageDrawable(app.getIcon());
            // Both branches set an image, so a recycled row never keeps the checkbox of the app it
            // showed before.
            if(app.isSelected())
                viewHolder.ivSelectApp.setImageResource(R.drawable.ic_check_box_white_24dp);
            else viewHolder.ivSelectApp.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
            // The filter acts on whichever drawable was just set, so it has to come after the
            // image choice above.
            viewHolder.ivSelectApp.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        }catch(Exception e){}

        return v;

    }

    class LoadAppIcon extends AsyncTask<String, Void, Drawable>{

        private AppViewHolder appViewHolder;
        private int position;

        public LoadAppIcon(AppViewHolder appViewHolder, int position){
            this.appViewHolder = appViewHolder;
            this.position = position;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            try {
                // params[0] is the package name; any lookup failure returns null to onPostExecute.
                return packageManager.getApplicationIcon(params[0]);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A null icon removes the entry at the saved position from appList; otherwise the icon
            // is shown and the name is made visible.
            if(drawable == null || appViewHolder.ivIcon == null){
                appList.remove(position);
                return;
            }else {
                appViewHolder.ivIcon.setImageDrawable(drawable);
                appViewHolder.tvName.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Static, so it holds no reference to the adapter; it caches the three child views of one row.
     */
    private static class AppViewHolder{
        TextView tvName;
        ImageView ivIcon, ivSelectApp;
    }

}
