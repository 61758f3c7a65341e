package com.velsavio.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.mcservices.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Newsfeed Android GUI - Pop up window.
 *
 */
public class NewsfeedGUI extends AbstractActivityListener {
	// display density
	private float displayDensity;
	
	// Buttons colors
	private static int closeButtonHighlightColor  = Color.argb(220, 230, 200, 160);
	private static int bottomButtonHighlightColor = Color.argb(190, 215, 190, 100);
	
	private boolean showingNews = false;
	protected Activity activity;
	
	/**
	 * Messages keyed by ID. Entries are created by addMessage.
	 */
	protected HashMap<Integer, NewsfeedMessageView> loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
	/**
	 * IDs shown on the current board, in requested order, minus the ones skipped.
	 */
	protected List<Integer> sortedMessages = new ArrayList<Integer>();
	
	PopupWindow popup;
	private View boardLayout;
	/**
	 * Index into sortedMessages of the message on screen.
	 */
	private int messageIndex = 0;
	
	private int displayWidth  = 1;
	private int displayHeight = 1;

	public enum NesfeedImageOrientation {
		PORTRAIT,
		LANDSCAPE
	}

	protected class NewsfeedMessageView {
		String messageURLLandscape;
	    String messageURLPortrait;
		Integer messageID;
		Bitmap messageBitmapLandscape;
		Bitmap messageBitmapPortrait;
		boolean hasUpsellLink;
		String actionButtonText = "GET IT NOW";
		
		/**
		 * Pre-load a message from the newsfeed board and assign it an ID.
		 * @param messageID
		 * @param messageURLLandscape
		 * @param messageURLPortrait
		 * @param messageHasUpsellLink
		 * @param actionButtonText
		 */
		public NewsfeedMessageView(Integer messageID, String messageURLLandscape, String messageURLPortrait, boolean messageHasUpsellLink, String actionButtonText) {
			this.messageID = messageID;
			this.messageURLLandscape = messageURLLandscape;
			this.messageURLPortrait  = messageURLPortrait;
			this.hasUpsellLink = messageHasUpsellLink;
			this.actionButtonText = actionButtonText;
		}
		
		/**
		 * Load the message images, both landscape and portrait into the device.
		 */
		public void preload() {
			// Two independent tasks, one per orientation. They may finish in either order.
			new NewsfeedImageDownloader(this, NesfeedImageOrientation.LANDSCAPE).execute(messageURLLandscape);
			new NewsfeedImageDownloader(this, NesfeedImageOrientation.PORTRAIT).execute(messageURLPortrait);
		}
		
		/** 
		 * Notify the Newsfeed that an image of this message was loaded. 
		 */
		public void onPreloadComplete() {
			Newsfeed.instance().newsfeedMessageLoaded(this.messageID);
		}
	}
	
	/**
	 * New Newsfeed GUI constructor - registers this class as a listener to main activity.
	 */
    public NewsfeedGUI() {
    	Velsavio.addListener(this);
    }
    
    /**
     * Show a Newsfeed board with the contents of the given selected messages.
     * @param sortedMessags
     * @return true if the board can created and displayed.
     */
    boolean showBoardInternal(final int[] sortedMessags) {
    	// An empty request fails before the activity is looked up.
    	if (sortedMessags.length < 1) {
    		Log.w("NewsfeedGUI", "Show Board called for empty list of messages.");
    		return false;
    	}
    	
    	// The activity is fetched again on each call and kept for later use by the other methods.
    	activity = Velsavio.getActivity();
    	if (activity == null) {
    		Log.e("NewsfeedGUI", "Cannot show board: Newsfeed could not find the Velsavio Activity.");
    		return false;
    	}
    	
    	// Each board starts at its first message.
    	messageIndex = 0;
    	sortedMessages.clear();
        for (int i=0; i<sortedMessags.length; i++) {
        	int messageID = sortedMessags[i];
        	// Requested IDs that were never added are dropped, with an error logged.
        	if (!loadedMessages.containsKey(messageID)) {
        		// Did not find a message given for showing board - won't add this to list of sorted messages.
        		Log.e("NewsfeedGUI", "Message " + messageID + " requested for show board was not found!!!");
        	} else {
        		// Checking the message exists for the current orientation.
        		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        			// A message with no URL for the current orientation is dropped from this
        			// board.
        			if (loadedMessages.get(messageID).messageURLPortrait == null || loadedMessages.get(messageID).messageURLPortrait.isEmpty()) {
        				// No portrait image for this message - skipping it.
        				continue;
        			}
        		} else {
        			if (loadedMessages.get(messageID).messageURLLandscape == null || loadedMessages.get(messageID).messageURLLandscape.isEmpty()) {
        				// No landscape image for this message - skipping it.
        				continue;
        			}
        		}
        		sortedMessages.add(messageID);
        	}
        }
        if (sortedMessages.isEmpty()) {
    		Log.e("NewsfeedGUI", "Messages requested for show board not found!!!");
    		return false;
        }
        
        // The board is refused only when the first sorted message has neither bitmap. A bitmap in
        // either orientation is enough to pass, even if it is not the one for the current
        // orientation.
        boolean	neededPreloadingBitmap =  loadedMessages.get(sortedMessages.get(0)).messageBitmapLandscape == null 
        						       && loadedMessages.get(sortedMessages.get(0)).messageBitmapPortrait  == null;
        if (neededPreloadingBitmap) {
    		Log.e("NewsfeedGUI", "Cannot show board: Images not loaded yet!");
    		return false;
        }
        
    	// Inflater used to create the board layout.
    	LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	Display display=activity.getWindowManager().getDefaultDisplay(); 
    	displayWidth  = display.getWidth();
    	displayHeight = display.getHeight();
    	displayDensity = activity.getResources().getDisplayMetrics().density;
    	
    	// Getting the width and heigth of the message to display.
    	int  messageWidth = 1;
    	int  messageHeight = 1;
    	
    	// Panel borders and margins around the message image, in pixels.
    	float marginsWidth  = activity.getResources().getDimension(R.dimen.nf_bg_border_component_size) * 2 
    					    + activity.getResources().getDimension(R.dimen.nf_bg_side_component_size) * 2;
    	// The height margin is the top and bottom margins plus the full side and border sum used
    	// for the width.
    	float marginsHeight = activity.getResources().getDimension(R.dimen.nf_bg_border_margin_bottom) + marginsWidth
    					    + activity.getResources().getDimension(R.dimen.nf_bg_border_margin_top); 
    	
    	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		int index = 0;
    		// A width of 1 marks "no image found yet". The popup is sized from the first sorted
    		// message that has a portrait bitmap, not necessarily the first message shown. With none,
    		// only the margins and the bounds below size it.
    		while (messageWidth == 1 && index < sortedMessages.size()) {
        		NewsfeedMessageView messageView = loadedMessages.get(sortedMessages.get(index));
        		if (messageView.messageBitmapPortrait == null) {
        			index++;
        			continue;
        		}
        		messageWidth  = messageView.messageBitmapPortrait.getWidth();
        		messageHeight = messageView.messageBitmapPortrait.getHeight();        		
        	}
    	} else {
    		int index = 0;
    		// Same scan as above, for the first sorted message that has a landscape bitmap.
    		while (messageWidth == 1 && index < sortedMessages.size()) {
        		NewsfeedMessageView messageView = loadedMessages.get(sortedMessages.get(index));
        		if (messageView.messageBitmapLandscape == null) {
        			index++;
        			continue;
        		}
        		messageWidth  = messageView.messageBitmapLandscape.getWidth();
        		messageHeight = messageView.messageBitmapLandscape.getHeight();        		
        	}
    	}
    	
    	// Window size is bounded below by 300x120 dp and above by 94% of the display.
    	int minWindowSizeX = Math.round(300 * displayDensity);
    	int minWindowSizeY = Math.round(120 * displayDensity);
    	
    	int maxWindowSizeX = Math.round(0.94f * displayWidth);
    	int maxWindowSizeY = Math.round(0.94f * displayHeight);
    	
    	// Adding the panel margins to the width and heigth of the message image.
    	float width  = messageWidth  + marginsWidth;
    	float height = messageHeight + marginsHeight;
    	float finalWidth  = width;
    	float finalHeight = height;
    	
    	// The ratio comes from the unclamped size, so every later rescale keeps the message's own
    	// proportions.
    	float aspectRatio = width / height;

    	if (height < minWindowSizeY) {
			finalHeight = minWindowSizeY;
		}
    	
    	if (width < minWindowSizeX) {
    		finalWidth = minWindowSizeX;
		}
    	
    	// Scale keeping the aspect ratio of the message.
    	if (aspectRatio > 1) {
    		if (height < minWindowSizeY) {
    			float newAdjustmentFactor = finalHeight / height;
    			finalWidth = width * newAdjustmentFactor;
    		}
    		if (finalWidth>maxWindowSizeX) {
    			finalWidth = maxWindowSizeX;
    			float newAdjustmentFactor = finalWidth / width;
    			finalHeight = height * newAdjustmentFactor;
    		}
    		if (finalHeight>maxWindowSizeY) {
    			finalHeight = maxWindowSizeY;
    			float newAdjustmentFactor = finalHeight / height;
    			finalWidth = width * newAdjustmentFactor;
    		}
    	} else {
    		// Tall boards grow to the minimum width first, then clamp height before width,
    		// mirroring the wide case.
    		if (width < minWindowSizeX) {
    			float newAdjustmentFactor = finalWidth / width;
    			finalHeight = height * newAdjustmentFactor;
    		}
    		if (finalHeight>maxWindowSizeY) {
    			finalHeight = maxWindowSizeY;
    			float newAdjustmentFactor = finalHeight / height;
    			finalWidth = width * newAdjustmentFactor;
    		}
    		if (finalWidth>maxWindowSizeX) {
    			finalWidth = maxWindowSizeX;
    			float newAdjustmentFactor = finalWidth / width;
    			finalHeight = height * newAdjustmentFactor;
    		}
    	}
    	
    	// Rounding to pixels, never going below the minimum size.
    	int popupWidth;
		// Values at or below the minimum snap to it, so the minimum wins over both the maximum and
		// the aspect ratio.
		if (finalWidth > minWindowSizeX) { popupWidth = Math.round(finalWidth); 
    	} else { popupWidth = minWindowSizeX; }
		
    	int popupHeight;
		if (finalHeight > minWindowSizeY) { popupHeight = Math.round(finalHeight);
    	} else { popupHeight = minWindowSizeY; }
    	
		// Inflate the layout defined in the XML.
    	boardLayout = layoutInflater.inflate(R.layout.newsfeed0, null);
    	
    	// Set-up the popup window according to the dimensions of this specific message
    	popup = setupPopupWindow(activity, boardLayout, popupWidth, popupHeight);
    	
    	// showing the popup window in the center of the screen
    	try { 
    		// If showing the window throws, the call returns false before any button listener or
    		// appear callback is set up.
    		popup.showAtLocation(boardLayout, Gravity.CENTER, 0, 0);
    	} catch (Exception e) {
    		// The board can't be presented this time, so none of the callbacks below are sent.
    		e.printStackTrace();
    		showingNews = false;
    		return false;
    	}
    	
    	// Set dismiss event and button callbacks
    	setupCloseButton(boardLayout, popup);
    	// Listeners are attached only after the window was shown successfully.
    	setupPreviousButton(boardLayout, popup);
    	setupGetItNowButton(boardLayout, popup);
    	setupNextButton(boardLayout, popup);
    	setupImageButton(boardLayout, popup);

    	// Both appear callbacks are sent back to back, once the window is on screen.
    	Newsfeed.instance().newsfeedBoardWillAppear();
    	Newsfeed.instance().newsfeedBoardDidAppear();
    	
    	// Sizing the action button to the longest action button text.
    	adjustActionButtonToText(boardLayout, longestActionButtonTextString(sortedMessags));
    	
    	// Display the message.
        displayMessage(boardLayout);
        
        showingNews = true;
        return true;
	}
    
    /**
     * Set up what to do when the popup windows is dismissed.
     * @param context
     * @param theLayout
     * @param width
     * @param height
     * @return the popup window created.
     */
    PopupWindow setupPopupWindow(Context context, final View theLayout, int width, int height) {
    	final PopupWindow popup = new PopupWindow(context);

    	popup.setContentView(theLayout);
    	popup.setWidth(width);
    	popup.setHeight(height);
		// The popup window is not focusable so that key events keep going to the activity.
    	popup.setFocusable(false); 

    	// A transparent ColorDrawable replaces the default popup background, so only the inflated
    	// layout is drawn.
    	popup.setBackgroundDrawable(new ColorDrawable());
    	  
    	// Runs for every dismissal, including ones started by the system. "Did disappear" is sent
    	// from here, while "will disappear" comes only from dismissBoard.
    	popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
    		public void onDismiss() {
				Newsfeed.instance().newsfeedBoardDidDisappear();
				showingNews = false;
    		}
    	});
    	return popup;
    }
    
    /**
     * Set up interaction with close button.
     * @param layout
     * @param popup
     */
    void setupCloseButton(final View layout, final PopupWindow popup) { 
    	final ImageButton close = (ImageButton)layout.findViewById(R.id.newsfeed_button_close);

    	close.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			dismissBoard();
    		}});
    	
    	close.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	switch(event.getAction()) {
	        	  case MotionEvent.ACTION_DOWN:
	        	      close.setColorFilter(closeButtonHighlightColor);
	        	      break;
	        	  case MotionEvent.ACTION_UP:
	        		  close.clearColorFilter();
	        	      break;
	        	}
	        	// Returning false lets the click listener still receive the touch.
	        	return false;
	        }
	 });
    }
    
    /**
     * Set up interaction with previous button.
     * @param layout
     * @param popup
     */
    void setupPreviousButton(final View layout, final PopupWindow popup) { 
    	final ImageButton button = (ImageButton)layout.findViewById(R.id.newsfeed_button_prev);
    	
    	// With fewer than two messages the button is hidden without listeners. INVISIBLE keeps its
    	// space in the layout.
    	if (sortedMessages.size() < 2) {
    		// Hiding the image button.
    		button.setVisibility(View.INVISIBLE);
    	} else {
    		// Show the image button on screen.
    		button.setVisibility(View.VISIBLE);
    		
    		button.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				onClickedPreviousButton();
    			}});
    		
    		button.setOnTouchListener(new View.OnTouchListener() {
    			public boolean onTouch(View v, MotionEvent event) {
    				switch(event.getAction()) {
    				case MotionEvent.ACTION_DOWN:
    					button.setColorFilter(bottomButtonHighlightColor);
    					break;
    				case MotionEvent.ACTION_UP:
    					button.clearColorFilter();
    					break;
    				}
    				return false;
    			}
    		});
    	}
    }
    
    /**
     * Called when clicking the Previous button.
     */
    void onClickedPreviousButton() {
    	// Wraps around, so with 3 messages index 0 goes to 2.
    	messageIndex--;
    	if (messageIndex<0) {
    		messageIndex = sortedMessages.size()-1;
    	}
    	displayMessage(boardLayout);
    }
    
    /**
     * Set up interaction to next button.
     * @param layout
     * @param popup
     */
    void setupNextButton(final View layout, final PopupWindow popup) { 
    	final ImageButton button = (ImageButton)layout.findViewById(R.id.newsfeed_button_next);
    	
    	if (sortedMessages.size() < 2) {
    		// Hiding the image button.
    		button.setVisibility(View.INVISIBLE);
    	} else {
    		// Show the image button on screen.
    		button.setVisibility(View.VISIBLE);
    		
    		button.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				onClickedNextButton();
    			}});
    		
    		button.setOnTouchListener(new View.OnTouchListener() {
    			public boolean onTouch(View v, MotionEvent event) {
    				switch(event.getAction()) {
    				case MotionEvent.ACTION_DOWN:
    					button.setColorFilter(bottomButtonHighlightColor);
    					break;
    				case MotionEvent.ACTION_UP:
    					button.clearColorFilter();
    					break;
    				}
    				return false;
    			}
    		});
    	}
    }
    
    /**
     * Called when clicking the Next button.
     */
    void onClickedNextButton() {
    	// Wraps around, so with 3 messages index 2 goes to 0.
    	messageIndex++;
    	if (messageIndex>=sortedMessages.size()) {
    		messageIndex = 0;
    	}
    	displayMessage(boardLayout);
    }
    
    /**
     * Get the string with the higher number of characters
     * @param messages
     * @return the string with the highest number of characters among all action button text strings for the currently button layout.
     */
    String longestActionButtonTextString(int[] messages) {
        // An empty list gives an empty string.
        if (messages.length <= 0) {
        	Log.e("NewsfeedGUI", "List of sorted messages is empty");
        	return "";
        }
        String longestString  = "";
        int	   longestLength = 0;
        for (int i=0; i<messages.length; i++) {
	       	int messageID = messages[i];
	    	// IDs that are not loaded are skipped.
	    	if (!loadedMessages.containsKey(messageID)) {
	    		Log.e("NewsfeedGUI", "Message '" + messageID + "' not found!");
	    		continue;
	    	}
        	NewsfeedMessageView message = loadedMessages.get(messageID);
        	int length = message.actionButtonText.length();
        	// Strictly greater, so the first of equally long texts wins. Length is in characters,
        	// not pixels.
        	if (length > longestLength) {
        		longestLength = length;
        		longestString = message.actionButtonText;
        	}
        }
        return longestString;
    }
    
    /**
     * Adjust the action button text to the given text string for the given maximum width in pixels
     * @param layout
     * @param maxWidth
     */
    void adjustActionButtonTextSizeToFit(View layout, int maxWidth) {
    	
    	// getDimension returns pixels, while setTextSize(float) takes scaled pixels, so the size
    	// is divided by density.
    	float textSize = layout.getResources().getDimension(R.dimen.nf_action_button_text_size) / displayDensity;
    	// Getting the dark text shadown.
    	TextView textViewDark = (TextView)layout.findViewById(R.id.newsfeed_action_button_text_shadow);
    	textViewDark.setTextSize(textSize);
    	
    	// Getting the white text.
    	TextView textView = (TextView)layout.findViewById(R.id.newsfeed_action_button_text);
    	textView.setTextSize(textSize);
    	
    	Paint paint = textView.getPaint();
    	
    	// Decrease font size until the text fits the available width.
    	String word = textView.getText().toString();
		double width = paint.measureText(word, 0, word.length());
		
		if (width > maxWidth) {
			// Maximum possible width for the new string.
			float newTextWidth = maxWidth + layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width);
			boolean doneResizing = false;
			while (!doneResizing) {
				// Each step shrinks the text by 0.5. The Paint from getPaint reflects the new
				// size, so the next measurement sees it.
				textSize -= 0.5f;
			    textView.setTextSize(textSize);
			    if (paint.measureText(word) < newTextWidth) {
			    	doneResizing = true;
			    }
			}
		}
		// Resizing the dark text to the same size.
		textViewDark.setTextSize(textSize);
    }
    
    /**
     * Set up the action button text on screen. 
     * @param text
     */
    void setActionButtonText(View layout, String text) {
    	// Getting the dark text shadown.
    	TextView textViewDark = (TextView)layout.findViewById(R.id.newsfeed_action_button_text_shadow);
    	textViewDark.setText(text);
    	// Getting the white text.
    	TextView textView = (TextView)layout.findViewById(R.id.newsfeed_action_button_text);
    	textView.setText(text);
    	
    	// Finding the maximum length of the button image
        ImageView buttonImageMiddle = (ImageView)layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
        // Adjusting text size to fit the layout.
        adjustActionButtonTextSizeToFit(layout, buttonImageMiddle.getLayoutParams().width);
    }
    
    /**
     * Set up the action button text on screen for the smallest saved size. 
     * Resize the text vs. this new size.
     * Change the button to match the tighter text.
     * @param layout
     * @param text
     */
    void adjustActionButtonToText(View layout, String text) {
    	// Getting the dark text shadown.
    	TextView textViewDark = (TextView)layout.findViewById(R.id.newsfeed_action_button_text_shadow);
    	textViewDark.setText(text);
    	
    	// Getting the white text.
    	TextView textView = (TextView)layout.findViewById(R.id.newsfeed_action_button_text);
    	textView.setText(text);    	
    	
    	// Screen orientation.
    	Boolean portraitMode = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    	
    	// Saved minimum size in pixels for the middle section.
        int minTextWidth = (int)layout.getResources().getDimension(R.dimen.nf_action_button_middle_section_width);
        // Bottom buttons left and right section widths.
        float bottomButtonsWidth = layout.getResources().getDimension(R.dimen.nf_bottom_side_buttons_width) * 2;
        // Color panel width + buttons width
        float colorPanelAndBottomButtonsWidth = layout.getResources().getDimension(R.dimen.nf_bg_border_component_size) * 2 + bottomButtonsWidth;
        
        // Additional width kept free around the action button.
        float actionButtonTextSize = 45.0f * displayDensity;
    	// Side margins of the action button for this orientation.
    	float sidesMargins = (portraitMode
    			? layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait)
    			: layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides)) * 2;
    	
    	float overallWidth = sidesMargins + colorPanelAndBottomButtonsWidth + actionButtonTextSize;
    	
        // Finding the maximum/minimum length of the button image
        ImageView buttonImageMiddle = (ImageView)layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
        // The text may use the popup width minus margins, borders, bottom buttons and the reserved
        // space. This depends on popup having been set first.
        int maxTextWidth = popup.getWidth() - (int)overallWidth;
    	// The minimum is capped so it never exceeds the available width.
    	if (minTextWidth > maxTextWidth) minTextWidth = maxTextWidth;

    	Paint paint = textView.getPaint();
    	double width = paint.measureText(text, 0, text.length());
    	int imageWidth = minTextWidth;
		// The middle image width is the measured text width, clamped between the minimum and the
		// maximum.
		if (width > minTextWidth) {
			imageWidth = (int)width;
		}
    	// Only text wider than the maximum is shrunk, against the capped width plus one side
    	// section.
    	if (width > maxTextWidth) {
        	imageWidth = maxTextWidth;
        	// Maximum possible width for the new string.
        	float newTextWidth = imageWidth + layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width);
        	// Resizing the text of the button to fit this new container.
        	adjustActionButtonTextSizeToFit(layout, (int)newTextWidth);
        }
        buttonImageMiddle.getLayoutParams().width = imageWidth;
        
        // Getting the button container.
        RelativeLayout button = (RelativeLayout)layout.findViewById(R.id.newsfeed_button_get_it_now);
        // The container width is the middle image plus a side section on each side.
        button.getLayoutParams().width = buttonImageMiddle.getLayoutParams().width + (int)layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width) * 2;
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        float margins = 0.0f;
        // Recovering the margins for this orientation.
        if (portraitMode) {
        	margins = layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait);
        } else {
        	margins = layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides);
        }
        // The margins are written into the button's existing layout params.
        params.setMargins((int)margins, 0, (int)margins, 0);
    }

    /**
     * Set up interaction with the get it now button.
     * @param layout
     * @param popup
     */
    void setupGetItNowButton(final View layout, final PopupWindow popup) {
    	final RelativeLayout button = (RelativeLayout)layout.findViewById(R.id.newsfeed_button_get_it_now);

    	// Getting the containing images.
    	final ImageView buttonImageLeft   = (ImageView)layout.findViewById(R.id.newsfeed_button_get_it_now_img_l);
    	final ImageView buttonImageMiddle = (ImageView)layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
    	final ImageView buttonImageRight  = (ImageView)layout.findViewById(R.id.newsfeed_button_get_it_now_img_r);
    	
    	button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			onClickedGetItNowButton();
    		}});
    	
    	button.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	switch(event.getAction()) {
	        	  case MotionEvent.ACTION_DOWN:
	        		  buttonImageLeft.setColorFilter(bottomButtonHighlightColor);
	        		  buttonImageMiddle.setColorFilter(bottomButtonHighlightColor);
	        		  buttonImageRight.setColorFilter(bottomButtonHighlightColor);
	        	      break;
	        	  case MotionEvent.ACTION_UP:
	        		  buttonImageLeft.clearColorFilter();
	        		  buttonImageMiddle.clearColorFilter();
	        		  buttonImageRight.clearColorFilter();
	        	      break;
	        	}
	        	return false;
	        }
	 });
    }
    
    /**
     * Called when a messages is accepted and the user pressed the get it now button.
     */
    void onClickedGetItNowButton() {
    	// Reports the ID at the current index of the board's list.
    	Integer messageID = sortedMessages.get(messageIndex);

    	Newsfeed.instance().newsfeedMessageGetItPressed(messageID);
    }

    /**
     * Set up interaction with the image content.
     * @param layout
     * @param popup
     */
    // GetItNow action made to the image content
    void setupImageButton(final View layout, final PopupWindow popup) {
    	final ImageButton button = (ImageButton)layout.findViewById(R.id.newsfeed_imageview_content);
    	
    	button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			onClickedGetItNowButton();
    		}});
    	
    	button.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			switch(event.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				button.setColorFilter(Color.argb(100, 0, 0, 0));
    				break;
    			case MotionEvent.ACTION_UP:
    				button.clearColorFilter();
    				break;
    			}
    			return false;
    		}
    	});
    }
    
    /**
     * Display the current message.
     * @param layout
     */
    void displayMessage(View layout) {
        if (sortedMessages.isEmpty()) {
        	Log.e("NewsfeedGUI", "List of sorted messages is empty");
        	return;
        }
        // The index resets to 0 if the list is now shorter than the current index.
        if (messageIndex>=sortedMessages.size()) {
        	Log.e("NewsfeedGUI", "Messages index out of bounds -- going back to 0");
        	messageIndex = 0;
        }
    	int messageID = sortedMessages.get(messageIndex);
    	if (!loadedMessages.containsKey(messageID)) {
    		Log.e("NewsfeedGUI", "Message '" + messageID + "' not found!");
    		return;
    	}

    	NewsfeedMessageView message = loadedMessages.get(messageID);
    	
    	// In portrait without a portrait bitmap, the landscape bitmap is shown instead. In
    	// landscape there is no fallback.
    	Bitmap currentBitmap = message.messageBitmapLandscape;
    	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		if (message.messageBitmapPortrait != null) {
    			currentBitmap = message.messageBitmapPortrait; 
    		}
    	}
        
        // Add the current bitmap for this orientation to the correct display field.
        ImageButton imageView = (ImageButton)layout.findViewById(R.id.newsfeed_imageview_content);

        if(imageView != null) {
        	imageView.setImageBitmap(currentBitmap);
        	// The displayed callback is sent every time a message is shown, including paging with
        	// previous and next.
        	Newsfeed.instance().newsfeedMessageDisplayed(messageID);
        } else {
        	Log.e("NewsfeedGUI", "image view for news_content was Null :((((");
        }
        
        setActionButtonText(layout, message.actionButtonText);
        
        // Set button visible or invisible depending on the upsell link being available or not.
    	RelativeLayout getItButton = (RelativeLayout)layout.findViewById(R.id.newsfeed_button_get_it_now);
    	// This only hides the button. Tapping the image still reports "get it" for the message.
    	if (!message.hasUpsellLink) {
        	getItButton.setVisibility(View.INVISIBLE);
        } else {
        	getItButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Dismiss the currently open Newsfeed board.
     */
    public void dismissBoard() {
        // "Will disappear" is sent only when a popup exists. The dismiss itself is queued to the
        // UI thread, so the fields below are cleared before the window actually closes.
        if (popup != null) {
        	Newsfeed.instance().newsfeedBoardWillDisappear();
        	// The popup is copied to a local because the field is set to null right after
        	// queueing.
        	final PopupWindow finalPopup = popup;
    		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
    			public void run() {
    				finalPopup.dismiss();
    			}});
        }
        popup = null;
        boardLayout = null;
        // The board reports not showing as soon as this returns, before the window is gone.
        showingNews = false;
    }

	@Override
	public void onStop() {
        // The board is closed whenever the activity stops.
        dismissBoard();
	}

	boolean isShowingNewsfeed() {
		return showingNews;
	}
	
	/**
     * Checks if there's any loaded message ready to be presented.
     * @return false if no loaded messages are ready.
     */
    boolean hasAnyMessageReady() {
    	for (NewsfeedMessageView messageView :  loadedMessages.values()) {
        	// If both URLs are set, both bitmaps are required. If only the portrait URL is set,
        	// the portrait bitmap is required. Otherwise the landscape bitmap is required. The
        	// current orientation plays no part here.
        	boolean messageLoadedCompletely = messageView.messageURLPortrait  != null && !messageView.messageURLPortrait.isEmpty() 
        									 && messageView.messageURLLandscape != null && !messageView.messageURLLandscape.isEmpty() ?
								        	  (messageView.messageBitmapPortrait  != null && messageView.messageBitmapLandscape  != null)
								        	: (messageView.messageURLPortrait  != null && !messageView.messageURLPortrait.isEmpty()) ? 
								        	  messageView.messageBitmapPortrait  != null : messageView.messageBitmapLandscape  != null;
    		if (messageLoadedCompletely) {
    			// We have a ready message.
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Number of loaded messages
     * @return number of loaded messages
     */
    int numberLoadedMesssages() {
    	activity = Velsavio.getActivity();

    	if (activity == null) {
    		Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
    		// -1 means no activity, which is distinct from zero loaded messages.
    		return -1;
    	}

    	int numLoadedMessages = 0;
    	for (NewsfeedMessageView messageView :  loadedMessages.values()) {
    		// Only landscape and portrait are counted. Any other orientation value counts no
    		// messages.
    		int currentOrientation = activity.getResources().getConfiguration().orientation;
    		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
    			if (messageView.messageURLLandscape != null && !messageView.messageURLLandscape.isEmpty()) {
    				if (messageView.messageBitmapLandscape != null) numLoadedMessages++;
    			}
    		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
    			if (messageView.messageURLPortrait != null && !messageView.messageURLPortrait.isEmpty()) {
    				if (messageView.messageBitmapPortrait != null) numLoadedMessages++;
    			}
    		}
    	}
    	return numLoadedMessages;
    }
    
    /**
     * Array of ID with the loaded messages.
     * @return array of messages
     */
    int[] loadedMessages() {
    	activity = Velsavio.getActivity();
    	if (activity == null) {
    		Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
    		return new int[0];
    	}

    	ArrayList<Integer> loadedM = new ArrayList<Integer>();
    	for (NewsfeedMessageView messageView :  loadedMessages.values()) {
    		int currentOrientation = activity.getResources().getConfiguration().orientation;
    		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
    			if (messageView.messageURLLandscape != null && !messageView.messageURLLandscape.isEmpty()) {
    				if (messageView.messageBitmapLandscape != null) loadedM.add(messageView.messageID);
    			}
    		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
    			if (messageView.messageURLPortrait != null && !messageView.messageURLPortrait.isEmpty()) {
    				if (messageView.messageBitmapPortrait != null) loadedM.add(messageView.messageID);
    			}
    		}
    	}
    	
    	// The order follows HashMap iteration, not the order in which messages were added.
    	int[] messages = new int[loadedM.size()];
    	for (int i = 0; i < loadedM.size(); i++) {
    		messages[i] = loadedM.get(i);
    	}
    	return messages;
    }

    /**
     * Add a newsfeed message given the message ID and the urls for both the landscape and portrait images.
     * @param messageID
     * @param messageURLLandscape
     * @param messageURLPortrait
     * @param messageHasUpsellLink
     * @param actionButtonText
     */
    void addMessage(Integer messageID, String messageURLLandscape, String messageURLPortrait, boolean messageHasUpsellLink, String actionButtonText) {
    	NewsfeedMessageView newMessage = new NewsfeedMessageView(messageID, messageURLLandscape, messageURLPortrait, messageHasUpsellLink, actionButtonText);
    	// An existing message with the same ID is replaced. Downloads still running for the old
    	// object write into it, not into the new one, and report nothing.
    	loadedMessages.put(messageID, newMessage);
    	// Both images start downloading as soon as the message is added.
    	newMessage.preload();
    }

    /**
     * Remove a message by ID.
     * @param messageID
     */
    void removeMessage(Integer messageID) {
    	// Removing any message closes an open board first.
    	dismissBoard();
    	loadedMessages.remove(messageID);
    }
    
    /**
     * Clear all loaded messages.
     */
    void clearAllMessages() {
    	dismissBoard();
    	// A new map replaces the old one. Downloads that finish later fill detached objects and
    	// report nothing.
    	loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
    }
    
    /**
     * Show board from external call.
     * @param sortedMessages
     * @return true if the board was able to be presented.
     */
    static boolean showBoard(int[] sortedMessages) {
    	// The board is created on the main thread.
    	final int[] messages = sortedMessages;
    	
    	// The board is built on the main looper. true is returned as soon as the work is posted,
    	// whether or not the board appears.
    	Handler mainHandler = new Handler(Looper.getMainLooper());
    	
    	Runnable myRunnable = new Runnable() {
    		@Override
    		public void run() {
    			// This call will execute on the main thread
    			Newsfeed.instance().gui.showBoardInternal(messages);
    		} 
    	};
    	
    	mainHandler.post(myRunnable);
    	return true;
    }
    
    /**
     * Load a newsfeed message externally.
     * @param messageID
     * @param messageURLLandscape
     * @param messageURLPortrait
     * @param hasUpsellLink
     * @param actionButtonText
     */
    private static void preloadMessage(int messageID, String messageURLLandscape, String messageURLPortrait, boolean hasUpsellLink, String actionButtonText) {
    	Newsfeed.instance().gui.addMessage(messageID, messageURLLandscape, messageURLPortrait, hasUpsellLink, actionButtonText);
    }
    
    /**
     * Dismiss newsfeed board from external call.
     */
    private static void dismissNewsfeedBoard() {
    	Newsfeed.instance().gui.dismissBoard();
    }
    
    /**
     * Remove message from external call.
     * @param messageID
     */
    private static void removeNewsfeedMessage(int messageID) {
    	Newsfeed.instance().gui.removeMessage(messageID);
    }

    /**
     * Remove all messages from external call.
     */
    private static void clearNewsfeedMessages() {
    	Newsfeed.instance().gui.clearAllMessages();
    }

    /**
     * Is displaying news.
     * @return true if the newsfeed is already presented.
     */
    private static boolean isShowingNews() {
    	return Newsfeed.instance().gui.isShowingNewsfeed();
    }
	
    /**
     * Has ready messages.
     * @return true if there's any ready message.
     */
    private static boolean hasReadyMessages() {
    	return Newsfeed.instance().gui.hasAnyMessageReady();
    }
    
    /**
     * Count loaded messages.
     * @return the number of loaded messages.
     */
    private static int loadedMessagesCount() {
    	return Newsfeed.instance().gui.numberLoadedMesssages();
    }
    
    /**
     * Get loaded messages.
     * @return the array with the loaded messages ID.
     */
    private static int[] getLoadedMessages() {
    	return Newsfeed.instance().gui.loadedMessages();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the bitmap
     * fields are written on the UI thread.
     */
    protected class NewsfeedImageDownloader extends AsyncTask<String, Void, Bitmap> {
    	NewsfeedMessageView messageView; 
    	NesfeedImageOrientation orientation; 
    	
    	public NewsfeedImageDownloader(NewsfeedMessageView messageView, NesfeedImageOrientation orientation) {
			this.messageView = messageView;
			this.orientation = orientation;
		}
    	
    	/** 
	     * Download the image from the URL
	     * @param src
	     * @return the Bitmap object loaded.
	     */
	    public Bitmap getBitmapFromURL(String src) {
	    	Bitmap bitmap = null;
	        try {
	            URL url = new URL(src);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            // decodeStream gives null for data it cannot decode, and that result is then
	            // ignored.
	            bitmap = BitmapFactory.decodeStream(input);
	            input.close();
	            connection.disconnect();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    /**
	     * Task to be run in another thread.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String url = urls[0];
	        // A null or empty URL returns null without any network access, so no bitmap is stored
	        // for that orientation.
	        if (url == null || url.isEmpty()) {
	            return null;
	        }
	        
	        return getBitmapFromURL(url);
	    }

	    /**
	     * Stores the loaded Bitmap for its orientation once it is done loading.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	// A null result leaves the bitmap unset and sends no loaded callback.
	    	if (result != null) {
	    		if (orientation == NesfeedImageOrientation.LANDSCAPE) {
	    			messageView.messageBitmapLandscape = result;
	    		} else {
	    			messageView.messageBitmapPortrait = result;
	    		}
	    		// Called once per stored image, so up to twice per message, and only while the
	    		// message is still the one loaded under its ID.
	    		if (loadedMessages.get(messageView.messageID) == messageView) messageView.onPreloadComplete();
	    	}
	    }
    }
}
