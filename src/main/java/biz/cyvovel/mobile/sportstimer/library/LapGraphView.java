/*
 * Draws the current timer's lap times as a bar chart, treating values in mArrLapTimer as
 * milliseconds, as the grid code does. onSizeChanged records the view size. onDraw then scales
 * every lap between a floor and the slowest lap, colouring the fastest bar green, the slowest red
 * and the rest blue, with a yellow running-average tick on each bar and a yellow overall-average
 * line. Vertical grid lines step by lap count and horizontal ones by time range, each labelled
 * only when the text fits. updateTimer swaps the source timer; under ONE or LITE branding with
 * more than six laps, a white notice box covers the plot.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.View;

public class LapGraphView extends View {
	/**
	 * Full view height and width in pixels, as last given to onSizeChanged; onDraw subtracts the
	 * paddings and draws nothing until the height exceeds 100 and the width exceeds 200.
	 */
	int mDrawingAreaHeight;
	int mDrawingAreaWidth;
	String TAG="LapGraphView";
	BaseTimer mTimer;
	/**
	 * Compared with "RUN" in onDraw; that mode anchors the Y axis at zero instead of at the
	 * rounded-down fastest lap.
	 */
	String mTimerMode;
    private ShapeDrawable[] mDrawables;
    int color_black,color_white,color_green,color_yellow,color_red,color_blue,color_grey,color_lightgrey,color_darkgrey;

    public LapGraphView(Context context, BaseTimer thisTimer,String TimerMode) {
        super(context);
        setFocusable(true);
        
        mTimer=thisTimer;
        mTimerMode=TimerMode;
        
        mDrawables = new ShapeDrawable[7];

        mDrawables[0] = new ShapeDrawable(new RectShape());
        mDrawables[0].getPaint().setColor(0xffff0000);
        
        color_black=getResources().getColor(R.color.black);
        color_white=getResources().getColor(R.color.white);
        color_green=getResources().getColor(R.color.solid_green);
        color_yellow=getResources().getColor(R.color.solid_yellow);
        color_red=getResources().getColor(R.color.solid_red);
        color_blue=getResources().getColor(R.color.signal_blue);
        color_grey=getResources().getColor(R.color.graph_grey);
        color_lightgrey=getResources().getColor(R.color.light_grey);
        color_darkgrey=getResources().getColor(R.color.dark_grey);

    }
    
    /**
     * Replaces the timer read by the next onDraw; it does not invalidate the view, so the caller
     * has to trigger the redraw.
     */
    public void updateTimer(BaseTimer thisTimer) {
        mTimer=thisTimer;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Rect bounds = new Rect();
        getDrawingRect(bounds);
        if(Util.debug)Log.d(TAG,"[onSizeChanged-Draw] w = " +w + ", h = " + h + ",oldw = " +oldw + ", oldh = " + oldh);
        mDrawingAreaWidth=w;
        mDrawingAreaHeight=h;
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	Paint paint = new Paint();
    	
    	int arrValue=0;
    	
    	// Sentinels: any non-negative lap beats -1 and any lap under 999999 beats the minimum, so
    	// the first such lap sets both.
    	float maxValue=-1;
    	float minValue=999999;
    	int min_id=0,max_id=0;
    	int average=0;

    	// Fixed pixel margins; the left one holds the Y labels drawn from x=10 and the bottom one
    	// holds the lap-number labels.
    	int padding_left=45;
    	int padding_right=20;
    	int padding_top=2;
    	int padding_bottom=25;
    	
    	float gridXspaceP=0; //permanent
    	int gridYspaceP=0; //permanent
    	int gridYspaceS=0; //secondary

    	// Example: a 480 by 327 view gives XArea 480-45-20 = 415 and YArea 327-2-25 = 300.
    	int XArea=mDrawingAreaWidth-padding_left-padding_right;
    	int YArea=mDrawingAreaHeight-padding_top-padding_bottom;
    	
    	if(mDrawingAreaHeight>100 && mDrawingAreaWidth>200) {
	    	if(!mTimer.mArrLapTimer.isEmpty()) {
	    		int numberLaps=mTimer.mArrLapTimer.size();
	
	    		int maxColumns=numberLaps;
	    		int maxLapsFree=5;
	    		boolean showLimitWarning=false;
	    		if (Util.SPORTS_TIMER_BRANDING.equals("ONE")||Util.SPORTS_TIMER_BRANDING.equals("LITE")) {
	    			if(maxColumns>6) {
	    				showLimitWarning=true;
	    			}
	    		}
	    		
	    		// With one lap, min_id and max_id both stay 0, and since the green test comes
	    		// first the single bar is green.
	    		if(maxColumns==1) {
	    			arrValue=mTimer.mArrLapTimer.get(0);
	    			maxValue=arrValue;
	    			minValue=arrValue;
	    			average+=arrValue;
	    		} else {
		    		//get maxValue and minValue
		    		for(int i=0;i<maxColumns;i++) {
		    			arrValue=mTimer.mArrLapTimer.get(i);
		    			// Strict comparisons keep the first index on ties, so of two equal fastest
		    			// laps only the earlier one is green.
		    			if(arrValue>maxValue) {
		    				maxValue=arrValue;
		    				max_id=i;
		    			}
		    			if(arrValue<minValue) {
		    				minValue=arrValue;
		    				min_id=i;
		    			}
		    			average+=arrValue;
		    		}
	    		}
	    		if(Util.debug)Log.d(TAG, "[onDraw] mDrawing maxValue = " +maxValue + ", minValue = " + minValue + ", laps/columns=" + mTimer.mArrLapTimer.size() );
	   				// Rounds the fastest lap down to a whole 10000, e.g. 63450 becomes 60000, so
	   				// the fastest bar still has visible height.
	   				int i_minValue=(int) minValue;
	    		i_minValue=i_minValue/10000;
	    		minValue=(float) i_minValue*10000;
	    		
	    		if(Util.debug)Log.d(TAG, "[onDraw] mDrawing maxValue = " +maxValue + ", minValue = " + minValue + ", laps/columns=" + mTimer.mArrLapTimer.size() );
	    		
	    		float yFactor=0;
	    		float disYvalue=maxValue-minValue;
	    		// With YArea 300 and a slowest lap of 75000, yFactor is 0.004 pixels per
	    		// millisecond, and disYvalue becomes the full 75000 for grid selection.
	    		if(mTimerMode.equals("RUN")) {
	    			minValue=0;
		    		yFactor = (float)YArea / maxValue;
		    		disYvalue=maxValue-minValue; //to ensure that Y scale starts with 0
	    		} else {
		    		yFactor = (float)YArea / (maxValue - minValue);
	    		}

	    		average=average/maxColumns;
	    		
	    		int x=padding_left;
	    		int col_width=2;
	    		int barSpacer=5;
	    		// The gap between bars shrinks with the room per lap: 415 px over 10 laps gives 41
	    		// and keeps the 5 px gap, while over 100 laps it gives 4 and a 1 px gap.
	    		int barFactor=XArea/maxColumns;
	    		if (barFactor<4) {
	    			barSpacer=0;
	    		} else if (barFactor<8) {
	    			barSpacer=1;
	    		} else if (barFactor<16) {
	    			barSpacer=2;
	    		}

	    		// Shares what is left after maxColumns+1 gaps: 10 laps give (415-55)/10 = 36 px
	    		// and 100 laps give (415-101)/100 = 3 px.
	    		col_width = (XArea-(maxColumns+1)*barSpacer)/ (maxColumns);
	    		
	    		if(Util.debug)Log.d(TAG, "[onDraw] mDrawingAreaWidth = " +mDrawingAreaWidth + ", maxColumns = " + maxColumns);
	    		float columnFactor=0;
	    		
	    		for(int i=0;i<maxColumns;i++) {
	                paint.setAntiAlias(true);
	    			if(i==min_id) {
	    				//fastest lap in green
	   			    	paint.setColor(color_green);
	    			} else if (i==max_id) {
	    				paint.setColor(color_red);
	    			} else {
	    				//draw column in blue
	    				paint.setColor(color_blue);
	    			}
	    			canvas.drawRect(
					x,
					YArea+padding_top-((mTimer.mArrLapTimer.get(i)-minValue)*yFactor),  //top
					x+col_width,
					YArea+padding_top,  //bottom
					paint
				);
	    			// columnFactor holds the running sum, so columnFactor/(i+1) is the mean of
	    			// laps 0 to i; its scale equals yFactor in both modes because minValue is
	    			// already 0 in RUN mode.
	    			columnFactor+=mTimer.mArrLapTimer.get(i);
	
	            	paint.setColor(color_yellow);
	            	float averageChart=YArea+padding_top-((columnFactor/(i+1)-minValue)*( (float)YArea / (maxValue - minValue)) );
	            	if(i>=0){
	            		canvas.drawLine(x, averageChart,x+col_width,averageChart, paint);
	            	}
	            	
	    			x+=col_width+barSpacer;
	    		}
	    		
	    		float gridYvalue=0;
	    		float gridXvalueWidth=0;
            	int textSizeStd=15;
            	
	    		// Picks major and minor horizontal steps from the plotted range: 8000 gives 1000
	    		// and 500, and 45000 gives 10000 and 5000. The last band sets only a major step,
	    		// and larger ranges set neither, so no horizontal grid is drawn.
	    		if(disYvalue<11000) {
	    			gridYspaceP=1000*1; //1s
	    			gridYspaceS=1000/2; //0.5s
            	} else if (disYvalue<21000) {
            		gridYspaceP=1000*5;
            		gridYspaceS=1000*1;
            	} else if (disYvalue<61000) { //60s
            		gridYspaceP=1000*10; 
            		gridYspaceS=1000*5;
            	} else if (disYvalue<(610*1000)) { //10 Minutes
            		gridYspaceP=1000*60; 
            		gridYspaceS=1000*10;
            	} else if (disYvalue<(3610*1000)) { //Hour
            		gridYspaceP=1000*60*10;
            		gridYspaceS=1000*100;
            	} else if (disYvalue<(36100*1000)) { //10 Hours
            		gridYspaceP=1000*60*60;
            		gridYspaceS=1000*60*30;
            	} else if (disYvalue<(86640*1000)) { //24 Hours
            		gridYspaceP=1000*60*60*5; 
            		gridYspaceS=1000*60*60;
            	} else if (disYvalue<(361*1000*1000)) { //100 Hours
            		gridYspaceP=1000*60*60*24;
	    		}
	    		
        		
	    		// 30 laps give a line every 5 laps; 10000 laps or more leave the step at 0 and
	    		// skip the vertical grid.
	    		if(maxColumns < 11) {
	    			gridXspaceP=1;
	    		} else if(maxColumns < 54) {
	    			gridXspaceP=5; //5
	    		} else if(maxColumns < 109) {
	    			gridXspaceP=10; //10
	    		} else if(maxColumns < 270) {
	    			gridXspaceP=25; //25
	    		} else if(maxColumns < 540) {
	    			gridXspaceP=50; //50
	    		} else if(maxColumns < 1000) {
	    			gridXspaceP=100;
	    		} else if(maxColumns < 10000) {
	    			gridXspaceP=1000;
	    		}
	            
	            
	            int textSize=textSizeStd;  //keep textSize >=10 to ensure a good readability, but try to find appropriate steps of X/Y Gridlines not overwrite the text
	            //draw permanent X-grid and with values
	    		if(gridXspaceP>0) { //GridLines in light grey when traversing X-Axis (gx)
            	paint.setColor(color_lightgrey);
       	    paint.setStrokeWidth(1);

            	boolean labels=false;
            	//Test size of labels if the will fit into the available space
            	float TextLabelXSpace=XArea/(maxColumns/gridXspaceP);
            	
            	if(textSize<TextLabelXSpace) labels=true;
            	else {
            		textSize=10;
            		if(textSize<TextLabelXSpace) labels=true;
            		else labels=false;
            	}
            	paint.setTextSize(textSize);
            	for(float gx=0;gx<maxColumns;gx+=gridXspaceP) {
            		// Places the line at the left edge of bar gx but subtracts one gap fewer, so
            		// for gx=0 it falls barSpacer pixels left of the plot edge.
            		gridXvalueWidth=(padding_left+(col_width*gx)+(barSpacer*(gx-1))); //draw with text if fits into available space
        			canvas.drawLine(gridXvalueWidth, padding_top, gridXvalueWidth, YArea+padding_top+5, paint); //drawLine (x1,y1,x2,y2,Paint)
            		int lastGridValue=(int)gx;
					 if(labels && gx!=0) canvas.drawText(String.valueOf(lastGridValue), gridXvalueWidth-3, YArea+padding_top+18, paint);
            	}
				gridXvalueWidth=XArea+padding_left;
				canvas.drawLine(gridXvalueWidth, padding_top, gridXvalueWidth, YArea+padding_top+5, paint); //draw line to avoid visual gaps 
    			}

            	if(gridYspaceS>0) {
           	paint.setColor(color_grey);
           	paint.setStrokeWidth(1);

           	for(float gy=minValue;gy<maxValue;gy+=gridYspaceS) {
           		gridYvalue=padding_top+YArea-((gy-minValue)*yFactor);
    			canvas.drawLine(40, gridYvalue, XArea+padding_left, gridYvalue, paint);
           	}
            	}
            	
            	if(gridYspaceP>0) {
           	paint.setColor(color_lightgrey);
           	paint.setStrokeWidth(1);
           	
           	boolean labels=false;
           	// Label spacing is estimated from the full view height, not from YArea, over the
           	// plotted range from minValue to maxValue.
           	float TextLabelYSpace=mDrawingAreaHeight/((maxValue-minValue)/gridYspaceP);
           	
           	// textSize carries over from the X labels, so if those fell back to 10 this test
           	// starts at 10.
           	if(textSize<TextLabelYSpace) labels=true;
           	else {
           		textSize=10;
           		if(textSize<TextLabelYSpace) labels=true;
           		else labels=false;
           	}
           	paint.setTextSize(textSize);

           	for(float gy=minValue;gy<maxValue;gy+=gridYspaceP) {
              		columnFactor=(gy-minValue);
           		gridYvalue=padding_top+YArea-(columnFactor*yFactor);
    			canvas.drawLine(35, gridYvalue, XArea+padding_left, gridYvalue, paint);
    			// The cast applies to gy before the division, giving whole seconds, e.g. 65000
    			// becomes 65; the line at 0 gets no label.
    			int lastGridValue=(int) gy/1000;
           		if(labels && lastGridValue!=0) {
           			canvas.drawText(""+Util.getCountDownTimeString(lastGridValue*1000,3), 10,gridYvalue+(textSize/2)-4, paint);
	            	}
           	}
           	gridYvalue=padding_top;
           	canvas.drawLine(padding_left, gridYvalue, XArea+padding_left, gridYvalue, paint);
            	}

           	//average lap value as horizontal yellow line
           	paint.setColor(color_yellow);
     		columnFactor=(average-minValue);
     		float averageChart=YArea+padding_top-(columnFactor*yFactor);
			canvas.drawLine(35, averageChart, XArea+padding_left, averageChart, paint);
    			
	            //Paint white box and signal sensitive text to prevent from viewing the rest of the graph
    			if(showLimitWarning) {
    				paint.setColor(color_white);
	    			canvas.drawRect(
	    					padding_left,		//left
	    					padding_top,  		//top
	    					padding_left+XArea,  //right
	    					padding_top+YArea,  //bottom
	    					paint );
		    		

    				paint.setColor(color_black); //WARNING text
    		        paint.setStrokeWidth(3);

    		        // Text height is a fifteenth of the plot width (415/15 = 27), or half a stage
    		        // if a fifth of the plot height is smaller; the four lines sit one to four
    		        // fifths down.
    		        textSize=(padding_left+XArea-padding_left)/15;
    		        
    		        int yStageSize=(padding_top+YArea-padding_top)/5; //5 stages
    		        if(yStageSize<textSize) textSize=yStageSize/2;
    		            paint.setTextSize(textSize);
    		            
    		        int yloc=padding_top+yStageSize*1;
    				canvas.drawText("Limit for this free app:", padding_left+10, yloc, paint);

    				yloc=padding_top+yStageSize*2;
    				canvas.drawText("App shows only the first "+maxLapsFree+" laps.", padding_left+10, yloc, paint);

    				yloc=padding_top+yStageSize*3;
    				canvas.drawText("To prevent this limitation, ", padding_left+10, yloc, paint);

    				yloc=padding_top+yStageSize*4;
    				canvas.drawText("purchase Pro or Event version.", padding_left+10, yloc, paint);

    			}
            }
        } else {
            // Reached only when the view is at most 200 px wide or at most 100 px tall; an empty
            // lap list in a large enough view skips drawing without this log.
            if(Util.debug)Log.d(TAG,"[onDraw] mArrLapTimer is EMPTY");
        }
    }
}
