/*
 * Binds a list of LapTimerRow objects to list rows. Each row view is inflated from rowResID, or a
 * recycled convertView is reused. Its LapNr, LapTime and ElapsedTime text views are then filled
 * from the row at that position. Count and items read straight from the list passed in, so the
 * list must already hold its rows when the list view asks for them.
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

public class LapTimerListAdapter extends BaseAdapter {
	/**
	 * Overwritten by each getView call, so mPosition and row hold whichever position was rendered
	 * last, not a selection.
	 */
	int mPosition;
	LapTimerRow row = null;
	LinearLayout mRowLayout; 	//RowLayout
	
	public static final String TAG="LapTimerListAdapter"; 
	private Context context; 
	private List<LapTimerRow> lapList; 
	private int rowResID; 
	
	public LapTimerListAdapter(Context context, int rowResID, List<LapTimerRow> lapList) { 
		this.context=context; 
		this.rowResID=rowResID; 
		this.lapList=lapList;
        if(Util.debug)Log.d(TAG, "[LapTimerListAdapter] START");
	}
        
	/**
	 * Only logs mPosition and always returns 1.
	 */
	public int setStart() {
        if(Util.debug)Log.d(TAG, "[setStart] in Start mPosition=" + mPosition);
		return(1);
	}
	
	public int getCount() { 
		return lapList.size(); 
	} 
	
	public Object getItem(int position) { 
		return lapList.get(position); 
	} 
	
	/**
	 * The id is the position, so ids follow list order rather than the laps themselves.
	 */
	public long getItemId(int position) { 
		return position; 
	} 
	
	public View getView(int position, View convertView, ViewGroup parent) { 
		mPosition=position;
		row=lapList.get(position);
		View v=convertView; 
        if(Util.debug)Log.d(TAG, "[getView] ------- START Position="+position+", v="+v);
		
		// A recycled view keeps its old texts until the three setText calls below overwrite them.
		if (v==null) { 
			LayoutInflater inflater=LayoutInflater.from(context); 
			v=inflater.inflate(rowResID, parent,false); 
	        if(Util.debug)Log.d(TAG, "[getView]    Inflating .., v="+v);
		}
		
		//get the references to child text view
		mRowLayout=(LinearLayout) v.findViewById(R.id.lapinfovalues);
		
		// The layout at rowResID must contain these ids, or findViewById returns null and the
		// setText calls throw.
		TextView mtextLapNr=(TextView) v.findViewById(R.id.LapNr);
		TextView mtextLapTime=(TextView) v.findViewById(R.id.LapTime);
		TextView mtextElapsedTime=(TextView) v.findViewById(R.id.ElapsedTime);
	
		//then set the properties for the views 
		mtextLapNr.setText(lapList.get(position).getLapNumber());
		mtextLapTime.setText(lapList.get(position).getLapDeltaTime());
		mtextElapsedTime.setText(lapList.get(position).getLapElapsedTime());
        
		if(Util.debug)Log.d(TAG, "[getView] -- End Position="+position+" ,Return v="+v);
		return v;
		
	} 

}
