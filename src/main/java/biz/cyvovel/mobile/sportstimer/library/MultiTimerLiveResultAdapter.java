/*
 * Binds MultiTimerLiveResultRow entries to the rows of a results list. getView inflates rowResID
 * or reuses convertView, then writes rank, start number, name, run time and delta time into five
 * text views. It colours the row by its marker. Count and items come directly from the list passed
 * in, and an item's id is its position.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MultiTimerLiveResultAdapter extends BaseAdapter {
	/**
	 * Overwritten by every getView, so these fields only hold the last rendered position and its
	 * row.
	 */
	int mPosition;
	MultiTimerLiveResultRow row = null;
	LinearLayout mRowLayout; 	//RowLayout
	LinearLayout mResultLayout; 	//LayoutView
	
	public static final String TAG="MultiTimerLiveResultAdapter"; 
	private Context context; 
	private List<MultiTimerLiveResultRow> resultList; 
	private int rowResID; 
	
		public MultiTimerLiveResultAdapter(Context context, int rowResID, List<MultiTimerLiveResultRow> resultList) { 
			this.context=context; 
			this.rowResID=rowResID; 
			this.resultList=resultList;
	        if(Util.debug)Log.d(TAG, "[MultiTimerLiveResultAdapter] START");
		}
		/**
		 * Only logs mPosition and always returns 1.
		 */
		public int setStart() {
	        if(Util.debug)Log.d(TAG, "[setStart] in Start mPosition=" + mPosition);
			return(1);
		}
		
		public int getCount() { 
			return resultList.size(); 
		} 
		
		public Object getItem(int position) { 
			return resultList.get(position); 
		} 
		
		public long getItemId(int position) { 
			return position; 
		} 
		
		public View getView(int position, View convertView, ViewGroup parent) { 
			mPosition=position;
			row=resultList.get(position);
			View v=convertView; 
	        if(Util.debug)Log.d(TAG, "[LR Adapter getView] ------- START Position="+position+", v="+v);
			
			// Only a null convertView is inflated; recycled views are refilled below, colours
			// included.
			if (v==null) { 
				LayoutInflater inflater=LayoutInflater.from(context); 
				v=inflater.inflate(rowResID, parent,false); 
		        if(Util.debug)Log.d(TAG, "[getView]    Inflating .., v="+v);
			}
			//get the references to child text view
			mRowLayout=(LinearLayout) v.findViewById(R.id.layout_row);
			// The row layout must provide result_row and the five text ids, or findViewById
			// returns null and the calls below throw.
			mResultLayout=(LinearLayout) v.findViewById(R.id.result_row);
			
			TextView mtextRang=(TextView) v.findViewById(R.id.rang);
			TextView mtextNumber=(TextView) v.findViewById(R.id.number);
			TextView mtextName=(TextView) v.findViewById(R.id.name);
			TextView mtextTime=(TextView) v.findViewById(R.id.time);
			TextView mtextDeltatime=(TextView) v.findViewById(R.id.deltatime);
	
			
			//then set the properties for the views 
	        if(Util.debug)Log.d(TAG, "[getView]    Rank = "+row.getResultRank());
			// The empty-string concatenation turns the int rank into text; TextView.setText with
			// an int would treat it as a resource id.
			mtextRang.setText(""+row.getResultRank());
			
			mtextNumber.setText(row.getResultStartNr());
			mtextName.setText(row.getResultName());
			mtextTime.setText(row.getResultRunTime());
			mtextDeltatime.setText(row.getResultDeltaTime());

	        // The marker must be non-null, because equals is called on it.
	        String mMarker=row.getResultMarker();
			// Resolved on every getView call, once per visible row as it is bound.
			int color_white=context.getResources().getColor(R.color.white);
			int color_grey=context.getResources().getColor(R.color.light_grey);
			int color_black=context.getResources().getColor(R.color.black);
			int color_yellow=context.getResources().getColor(R.color.solid_yellow);
			// Rows marked "*" get a grey background with black text. All others get a black
			// background with white text.
			if(mMarker.equals("*")) {
				// Both branches set the background and all five text colours, so a recycled view
				// never keeps the previous row's styling.
				mResultLayout.setBackgroundColor(color_grey);
				mtextRang.setTextColor(color_black);
				mtextNumber.setTextColor(color_black);
				mtextName.setTextColor(color_black);
				mtextTime.setTextColor(color_black);
				mtextDeltatime.setTextColor(color_black);
			} else {
				mResultLayout.setBackgroundColor(color_black);
				mtextRang.setTextColor(color_white);
				mtextNumber.setTextColor(color_white);
				mtextName.setTextColor(color_white);
				mtextTime.setTextColor(color_white);
				mtextDeltatime.setTextColor(color_white);
			}
	        
			
	        if(Util.debug)Log.d(TAG, "[getView] -- End Position="+position+" ,Return v="+v);
			return v;
			
		} 

}
