/*
 * Builds menu rows from parallel JSON arrays read through AppSetup: "Menu" holds titles, "Light"
 * or "Dark" holds icon resource names chosen by the theme at construction, and "Custom" holds a
 * flag per row. All three are indexed by the same position, so they must be equally long. If any
 * setup read throws, all three are reset to empty and the menu has no rows. Each inflated row gets
 * a state-list background built from the "menu_color" value in the Desing settings.
 */
package com.dorvanix.unicornradio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAdapter extends BaseAdapter 
{
	JSONArray menuArray,iconsArray,customArray;
	JSONObject appSetupJsonObject;
	boolean isLight;
	String menuColor;
	
	public MenuAdapter() 
	{
		try 
		 {
			// The theme is captured once, so a later theme change only shows up in a newly created
			// MenuAdapter.
			isLight = Desing.isLightMode();
			menuArray = new JSONArray(AppSetup.getStringArray("Menu"));
			
			if(isLight)iconsArray = new JSONArray(AppSetup.getStringArray("Light"));
			else iconsArray = new JSONArray(AppSetup.getStringArray("Dark"));
			 
			customArray = new JSONArray(AppSetup.getStringArray("Custom"));
			appSetupJsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
			menuColor = Desing.getJsonObject(Desing.getPreference()).getString("menu_color");
		 
		 } catch (Exception e) 
		 {
			 e.printStackTrace();
			 menuArray = new JSONArray();
			 iconsArray = new JSONArray();
			 customArray = new JSONArray();
		 }
	}

	@Override
	public int getCount() { 
		// The row count comes from menuArray alone, and getView reads iconsArray and customArray
		// at the same position.
		return menuArray.length(); 
	}

	@Override
	public Object getItem(int location) 
	{
		// Starting with an empty string means a JSON failure returns "" rather than null.
		Object data ="";
		
		// For example, a custom row at position 3 reads key "location2" on a phone and "location3"
		// on a tablet, then fetches the setup object named by that key's value.
		try 
		{
			// Custom entries resolve to their setup object, looked up by "location" key (offset by one on phones)
			data = customArray.getBoolean(location)? appSetupJsonObject.getJSONObject(
					appSetupJsonObject.getString("location"+((!Desing.isTabletDevice())? (location-1) : location))) 
					: menuArray.getString(location);
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return data;
	}

	@Override
	public long getItemId(int location) { return 0;	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int location, View contextView, ViewGroup parentView)
	{
		ViewHolder viewHolder;
		
		if (contextView == null) 
		{
			viewHolder = new ViewHolder();
			// The inflater comes from the AppController instance because this adapter holds no
			// Context of its own.
			LayoutInflater mInflater = (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contextView = mInflater.inflate(R.layout.menu_row_entry, null);

			viewHolder.iconImageView = (ImageView) contextView.findViewById(R.id.menuImageView);
			viewHolder.titleTextView = (TextView) contextView.findViewById(R.id.menuTextView);
			viewHolder.arrowImageView = (ImageView) contextView.findViewById(R.id.arrowImageView);
			
			// Text color and arrow are set only when a row is first inflated, which is enough
			// because isLight does not change for the adapter's life.
			if(isLight)viewHolder.titleTextView.setTextColor(Color.BLACK);
			else viewHolder.titleTextView.setTextColor(Color.WHITE);

			// Only non-tablet devices get the arrow image here; on tablets the arrow view keeps
			// what the layout gives it.
			if(!Desing.isTabletDevice())
			{
				if(isLight)viewHolder.arrowImageView.setImageResource(R.mipmap.light_arrow);
				else viewHolder.arrowImageView.setImageResource(R.mipmap.dark_arrow);
			}

			// StateListDrawable uses the first state set that matches, in the order added.
			// Pressed, focused, selected and activated rows show the custom gradient, and the
			// final "not activated" entry supplies the tap gradient for any other row.
			StateListDrawable stateListDrawable = new StateListDrawable();

			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int[] { android.R.attr.state_focused }, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int[] { android.R.attr.state_selected }, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int[] { android.R.attr.state_activated }, Desing.getCustomGradient(menuColor,isLight));
			stateListDrawable.addState(new int[] { -android.R.attr.state_activated }, Desing.getTapGradient(menuColor,isLight));

			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable; the NewApi lint suppression covers this branch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
			{
				contextView.setBackgroundDrawable(stateListDrawable);
			} 
			else 
			{
				contextView.setBackground(stateListDrawable);
			}
			
			contextView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) contextView.getTag();
		}

		try 
		{
			// Custom rows show the stored title text directly. Other rows treat the entry as the
			// name of a string resource and resolve it with getIdentifier.
			if(customArray.getBoolean(location))
			{
				viewHolder.titleTextView.setText(menuArray.getString(location));
			}
			else
			{
				viewHolder.titleTextView.setText(AppController.getInstance().getResources().getIdentifier(menuArray.getString(location), "string", 
					AppController.getInstance().getPackageName()));
			}
			
			// Icons are resolved by name in the same way from mipmap resources; getIdentifier
			// returns 0 when no resource has that name.
			viewHolder.iconImageView.setImageResource(AppController.getInstance().getResources().getIdentifier(iconsArray.getString(location), "mipmap",
					AppController.getInstance().getPackageName()));
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return contextView;
	}

	public static class ViewHolder
	{
		ImageView iconImageView,arrowImageView;
		TextView titleTextView;
	}
}
