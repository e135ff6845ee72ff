/*
 * Shows a grid of appliance icons for the device held in CaltaviaApplication.mControlDevice, and
 * on each tap writes the chosen icon and its matching title icon as PNG files named after the
 * device MAC under Settings.DEVICE_ICON_PATH. onCreate sets the layout and reads the device before
 * setListener and the adapter run, because the click handler uses both the device and the found
 * views. The click handler and IconAdapter share mSelectedPosition and oldView so that one cell
 * carries the highlight. The save button only closes the screen, since the files are already
 * written at tap time.
 */
package com.caltavia.rmt.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.ManageDevice;

import java.io.File;

/**
 * Screen for picking a device icon; it extends TitleActivity for the title bar helpers called in
 * onCreate.
 */
public class EditDeviceIconActivity extends TitleActivity{
	private GridView mIconGridView;
	private ManageDevice mControlDevice;
	/**
	 * Layout of the most recently highlighted cell, kept so the next tap can reset its background;
	 * both the click handler and getView assign it.
	 */
	private View oldView;
	/**
	 * Index of the chosen icon, -1 until the first tap so that no grid position matches it in
	 * getView.
	 */
	private int mSelectedPosition = -1;
	private Button btnSave;
	/**
	 * Grid icons in display order; a grid position indexes this array directly, so the grid shows
	 * exactly these 44 entries.
	 */
	private int[] mIconList={
			R.drawable.caltavia_ego_appliance_icons_airconditioner,
			R.drawable.caltavia_ego_appliance_icons_blender,
			R.drawable.caltavia_ego_appliance_icons_coffeemachine,
			R.drawable.caltavia_ego_appliance_icons_desklamp,
			R.drawable.caltavia_ego_appliance_icons_desktoppc,
			R.drawable.caltavia_ego_appliance_icons_dishwasher,
			R.drawable.caltavia_ego_appliance_icons_dvdplayer,
			R.drawable.caltavia_ego_appliance_icons_electricguitaramp,
			R.drawable.caltavia_ego_appliance_icons_espressomachine,
			R.drawable.caltavia_ego_appliance_icons_fan,
			R.drawable.caltavia_ego_appliance_icons_freezer,
			R.drawable.caltavia_ego_appliance_icons_fridge,
			R.drawable.caltavia_ego_appliance_icons_fridgefreezer,
			R.drawable.caltavia_ego_appliance_icons_gamesconsole,
			R.drawable.caltavia_ego_appliance_icons_grill,
			R.drawable.caltavia_ego_appliance_icons_hairdryer,
			R.drawable.caltavia_ego_appliance_icons_hairiron,
			R.drawable.caltavia_ego_appliance_icons_heater,
			R.drawable.caltavia_ego_appliance_icons_hifi,
			R.drawable.caltavia_ego_appliance_icons_homephone,
			R.drawable.caltavia_ego_appliance_icons_iron,
			R.drawable.caltavia_ego_appliance_icons_juicer,
			R.drawable.caltavia_ego_appliance_icons_kettle,
			R.drawable.caltavia_ego_appliance_icons_lanwifirouter,
			R.drawable.caltavia_ego_appliance_icons_laptop,
			R.drawable.caltavia_ego_appliance_icons_meatgrinder,
			R.drawable.caltavia_ego_appliance_icons_mediacentre,
			R.drawable.caltavia_ego_appliance_icons_microwave,
			R.drawable.caltavia_ego_appliance_icons_phonecharger,
			R.drawable.caltavia_ego_appliance_icons_powertool,
			R.drawable.caltavia_ego_appliance_icons_printer,
			R.drawable.caltavia_ego_appliance_icons_projector,
			R.drawable.caltavia_ego_appliance_icons_radio,
			R.drawable.caltavia_ego_appliance_icons_ricecooker,
			R.drawable.caltavia_ego_appliance_icons_satellitetv,
			R.drawable.caltavia_ego_appliance_icons_standinglamp,
			R.drawable.caltavia_ego_appliance_icons_toaster,
			R.drawable.caltavia_ego_appliance_icons_tv,
			R.drawable.caltavia_ego_appliance_icons_vacuumcleaner,
			R.drawable.caltavia_ego_appliance_icons_washingmachine,
			R.drawable.caltavia_ego_appliance_icons_water_dispenser,
			R.drawable.caltavia_ego_appliance_icons_watering_down,
			R.drawable.caltavia_ego_appliance_icons_watering_up,
			R.drawable.caltavia_ego_appliance_icons_water_pump
                };
	/**
	 * Title-bar icons parallel to mIconList: entry i here must belong to entry i there, and both
	 * arrays must keep the same length, because a tap at position p reads both arrays at p.
	 */
	private int[] mTitleIconList={
			R.drawable.title_caltavia_ego_appliance_icons_airconditioner,
			R.drawable.title_caltavia_ego_appliance_icons_blender,
			R.drawable.title_caltavia_ego_appliance_icons_coffeemachine,
			R.drawable.title_caltavia_ego_appliance_icons_desklamp,
			R.drawable.title_caltavia_ego_appliance_icons_desktoppc,
			R.drawable.title_caltavia_ego_appliance_icons_dishwasher,
			R.drawable.title_caltavia_ego_appliance_icons_dvdplayer,
			R.drawable.title_caltavia_ego_appliance_icons_electricguitar,
			R.drawable.title_caltavia_ego_appliance_icons_espressomachine,
			R.drawable.title_caltavia_ego_appliance_icons_fan,
			R.drawable.title_caltavia_ego_appliance_icons_freezer,
			R.drawable.title_caltavia_ego_appliance_icons_fridge,
			R.drawable.title_caltavia_ego_appliance_icons_fridgefreezer,
			R.drawable.title_caltavia_ego_appliance_icons_gamesconsole,
			R.drawable.title_caltavia_ego_appliance_icons_grill,
			R.drawable.title_caltavia_ego_appliance_icons_hairdryer,
			R.drawable.title_caltavia_ego_appliance_icons_hairiron,
			R.drawable.title_caltavia_ego_appliance_icons_heater,
			R.drawable.title_caltavia_ego_appliance_icons_hifi,
			R.drawable.title_caltavia_ego_appliance_icons_homephone,
			R.drawable.title_caltavia_ego_appliance_icons_iron,
			R.drawable.title_caltavia_ego_appliance_icons_juicer,
			R.drawable.title_caltavia_ego_appliance_icons_kettle,
			R.drawable.title_caltavia_ego_appliance_icons_lanwifirouter,
			R.drawable.title_caltavia_ego_appliance_icons_laptop,
			R.drawable.title_caltavia_ego_appliance_icons_meatgrinder,
			R.drawable.title_caltavia_ego_appliance_icons_mediacentre,
			R.drawable.title_caltavia_ego_appliance_icons_microwave,
			R.drawable.title_caltavia_ego_appliance_icons_phonecharger,
			R.drawable.title_caltavia_ego_appliance_icons_powertool,
			R.drawable.title_caltavia_ego_appliance_icons_printer,
			R.drawable.title_caltavia_ego_appliance_icons_projector,
			R.drawable.title_caltavia_ego_appliance_icons_radio,
			R.drawable.title_caltavia_ego_appliance_icons_ricecooker,
			R.drawable.title_caltavia_ego_appliance_icons_satellitetv,
			R.drawable.title_caltavia_ego_appliance_icons_standinglamp,
			R.drawable.title_caltavia_ego_appliance_icons_toaster,
			R.drawable.title_caltavia_ego_appliance_icons_tv,
			R.drawable.title_caltavia_ego_appliance_icons_vacuumcleaner,
			R.drawable.title_caltavia_ego_appliance_icons_washingmachine,
			R.drawable.title_caltavia_ego_appliance_icons_water_dispenser,
			R.drawable.title_caltavia_ego_appliance_icons_watering_down,
			R.drawable.title_caltavia_ego_appliance_icons_watering_up,
			R.drawable.title_caltavia_ego_appliance_icons_water_pump
                };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_icon_layout);
		// The device comes from a static field on the application and must be set before this
		// screen opens, since every tap calls getDeviceMac on it.
		mControlDevice=CaltaviaApplication.mControlDevice;
		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();
		setReturnButtonVisible();
		setTitle(R.string.select_icon);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));
		findView();
		setListener();
		mIconGridView.setAdapter(new IconAdapter());
	}
	/**
	 * to find all views from this activity
	 */
	private void findView(){
		mIconGridView=(GridView)findViewById(R.id.icon_gridview);
		btnSave=(Button)findViewById(R.id.select_icon_btn_save);
	}
	/**
	 * to set listener for all controls
	 */
	private void setListener(){
		mIconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?>parent,View view,int itemPosition,long id){
				// Resets the previous highlight; oldView is null only before any cell has been
				// highlighted.
				if(oldView!=null){
					oldView.setBackgroundResource(R.drawable.edit_device_icon_back);
				}
				// Decodes the grid icon and writes it as the MAC followed by .png; each later tap
				// overwrites the same file, so the last tap wins.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), mIconList[itemPosition])
						,Settings.DEVICE_ICON_PATH+File.separator+mControlDevice.getDeviceMac()+".png");
				// The title icon goes to a second file with "title" between the MAC and the
				// extension, so a MAC of AA gives AAtitle.png beside AA.png.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), mTitleIconList[itemPosition])
						,Settings.DEVICE_ICON_PATH+File.separator+mControlDevice.getDeviceMac()+"title"+".png");
				// Same green as getView uses for the selected position, so a tapped cell and a
				// redrawn cell look alike.
				view.findViewById(R.id.edit_device_icon_item_layout).setBackgroundColor(0xFF9BBD95);
				oldView=view.findViewById(R.id.edit_device_icon_item_layout);
				// Recorded so that getView re-highlights this position when its cell is scrolled
				// away and drawn again.
				mSelectedPosition=itemPosition;
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Closes without writing anything further, because the files were saved when the
				// icon was tapped.
				finish();
			}
		});
	}
	class IconAdapter extends BaseAdapter{
		@Override
		public int getCount(){
			return mIconList.length;
		}
		@Override
		public Object getItem(int position){
			// The position itself stands in for the item, as there is no separate data object per
			// icon.
			return position;
		}
		@Override
		public long getItemId(int position){
			return position;
		}
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			ViewHolder mViewHolder;
			// Inflates and looks up child views only for new cells; recycled cells reuse the
			// ViewHolder stored in their tag.
			if(convertView==null){
				mViewHolder=new ViewHolder();
				convertView=LayoutInflater.from(EditDeviceIconActivity.this).inflate(R.layout.device_icon_gridview_item_layout, null);
				mViewHolder.mIconLayout=(RelativeLayout)convertView.findViewById(R.id.edit_device_icon_item_layout);
				mViewHolder.mIcon=(ImageView)convertView.findViewById(R.id.edit_device_icon_item_img);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder=(ViewHolder)convertView.getTag();
			}
			mViewHolder.mIcon.setImageResource(mIconList[position]);
			// A recycled cell also keeps the highlight of the cell it was last used for.
			if(position==mSelectedPosition){
				mViewHolder.mIconLayout.setBackgroundColor(0xFF9BBD95);
				// Repoints oldView at the cell now drawn for the selection, so the next tap resets
				// this view rather than a recycled one that shows another icon.
				oldView=mViewHolder.mIconLayout;
			}else{
				mViewHolder.mIconLayout.setBackgroundResource(R.drawable.edit_device_icon_back);
			}
			return convertView;
		}
		/**
		 * Caches the cell background layout and its image so getView skips findViewById on
		 * recycled cells.
		 */
		class ViewHolder{
			RelativeLayout mIconLayout;
			ImageView mIcon;
		}
	}
}
