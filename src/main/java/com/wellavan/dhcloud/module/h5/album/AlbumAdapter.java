/*
 * Backs a photo grid in which each cell shows an image loaded through GlideHelper and a checkbox
 * icon that adds or removes that photo's path in a selection capped at maxCount. setPhotos
 * replaces the photo list. The selection lives in selectedPaths, and getSelectedPaths returns that
 * same list object. Each accepted toggle sends a message to the constructor's handler: what 32769
 * with the selected count in arg1 while any path is selected, or what 32770 when none is. It then
 * redraws the grid so every icon matches the selection.
 */
package com.wellavan.dhcloud.module.h5.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.h5.photo.Photo;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

/**
 * album的适配器
 *
 */
public class AlbumAdapter extends BaseAdapter	{

	/**
	 * The adapter's own list; setPhotos clears and refills it instead of keeping the caller's
	 * list.
	 */
	private ArrayList<Photo> photos = new ArrayList<>();
	private Context context;
	private Handler handler;
	/**
	 * Selection is keyed by path rather than position, so it survives setPhotos for photos whose
	 * paths stay the same; contains and remove rely on String equality.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<>();
	/**
	 * Upper limit on selections, checked only when adding; e.g. with maxCount 3 and three
	 * selected, tapping a fourth photo only shows a toast and sends no message.
	 */
	private int maxCount;
	
	public AlbumAdapter(Context context, int maxCount, Handler handler)	{
		this.context = context;
		this.maxCount = maxCount;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created only for a fresh view; recycled views reuse the holder stored in
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_cameraalbum, parent, false);
			holder.photoView = (ImageView) convertView.findViewById(R.id.grid_item_cameraAlbum_photo);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.grid_item_cameraAlbum_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Photo photo = photos.get(position);
		String url = photo.getUrl();
		final String path = photo.getPath();
		// The load always targets the holder's ImageView, so a recycled cell shows the placeholder
		// until the new image replaces the old one.
		GlideHelper.with(context).load(url).placeholder(R.drawable.image_loading_s).into(holder.photoView);
		if(selectedPaths.contains(path))	{
			holder.checkBox.setImageResource(R.drawable.photo_album_selected);
		}else	{
			holder.checkBox.setImageResource(R.drawable.photo_album_noselect);
		}
		// A new listener is set on every bind so it captures this row's path, not the path of the
		// row the recycled view last showed.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedPaths.contains(path))   {
					selectedPaths.remove(path);
				} else  {
					// Deselecting is always allowed; only adding a path is blocked at the limit.
					if(selectedPaths.size() >= maxCount)	{
						Toast.makeText(context, String.format(context.getString(R.string.camera_select_size), maxCount), Toast.LENGTH_SHORT).show();
						return;
					}
					selectedPaths.add(path);
				}
				
				Message msg = handler.obtainMessage();
				if(selectedPaths.size() > 0)	{
					// 有选中的照片
					msg.what = 32769;
					msg.arg1 = selectedPaths.size();
					handler.sendMessage(msg);
				}else	{
					// 没有选中的照片
					msg.what = 32770;
					handler.sendMessage(msg);
				}
				// Rebinds every visible cell so the checkbox icons reflect the changed selection.
				AlbumAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must do so to show the new photos.
	 */
	public void setPhotos(ArrayList<Photo> photos)	{
		this.photos.clear();
		this.photos.addAll(photos);
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter the adapter's selection.
	 */
	public ArrayList<String> getSelectedPaths()	{
		return selectedPaths;
	}
	
	public final class ViewHolder {
		private ImageView photoView;
		private ImageView checkBox;
	}
	
}
