/*
 * Lists the soundtrack choices as rows of a single view type: row 0 turns music off, row 1 keeps
 * the clip's own sound, the middle rows are the files found once in the public Music folder when
 * the adapter is built, and the last row is the voice-over. Each tap is routed by row position to
 * one OnMusicListener callback. The voice-over row passes its holder, so the listener can drive
 * its RecordView through setRecordIcon, setProgressBarVisible and setProgress. isActive later
 * reads that state back to choose between pause and record.
 */
package com.melnetor.selfie.capture;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beautycamera.selfiecamerapro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The soundtrack list of the video review: music off, the clip's own sound, the tracks in the
 * music folder, and the voice-over item last.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

	/**
	 * Callbacks for the rows; onRecordClick and onPauseClick both receive the voice-over row's
	 * holder.
	 */
	public interface OnMusicListener {
		public void onMusicOff();
		public void onDefaultMusic();
		public void onMusicSelected(String path);
		public void onRecordClick(MusicViewHolder recordItem);
		public void onPauseClick(MusicViewHolder recordItem);
	}

	private final Context context;
	private final OnMusicListener listener;
	/**
	 * Holds only regular files, in the order listFiles returns them, and skips directories. A
	 * missing or unreadable folder (listFiles gives null) leaves the list empty, so the adapter
	 * still shows its three fixed rows.
	 */
	private final List<File> tracks = new ArrayList<File>();

	public MusicAdapter(Context context, OnMusicListener listener) {
		this.context = context;
		this.listener = listener;
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					tracks.add(file);
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// Three fixed rows plus one per track: with two tracks the count is 5, the tracks sit at
		// rows 2 and 3 (list indexes 0 and 1), and row 4 is the voice-over.
		return tracks.size() + 3;
	}

	@Override
	public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MusicViewHolder(new RecordView(context));
	}

	@Override
	public void onBindViewHolder(final MusicViewHolder holder, final int position) {
		final int last = getItemCount() - 1;
		// Rows are recycled, so the state line is hidden again on every row except the voice-over.
		holder.recordView.showRecord(position == last);
		if (position == 0) {
			holder.recordView.setText(R.string.music_off);
		} else if (position == 1) {
			holder.recordView.setText(R.string.music_original);
		} else if (position < last) {
			holder.recordView.setText(tracks.get(position - 2).getName());
		} else {
			holder.recordView.setText(R.string.music_record);
		}
		holder.recordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 0) {
					listener.onMusicOff();
				} else if (position == 1) {
					listener.onDefaultMusic();
				} else if (position < last) {
					listener.onMusicSelected(tracks.get(position - 2).getAbsolutePath());
				} else if (holder.recordView.isActive()) {
					listener.onPauseClick(holder);
				} else {
					listener.onRecordClick(holder);
				}
			}
		});
		// A long press on the voice-over item records it again from the start.
		holder.recordView.setOnLongClickListener(position != last ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onRecordClick(holder);
				return true;
			}
		});
	}

	public static class MusicViewHolder extends RecyclerView.ViewHolder {
		public final RecordView recordView;

		MusicViewHolder(RecordView view) {
			super(view);
			recordView = view;
		}
	}

	/**
	 * A music item. The voice-over item also shows its state and the recording's progress. Icons:
	 * 0 recording, 1 paused, 2 playing the voice-over, 3 stopped.
	 */
	public static class RecordView extends LinearLayout {
		private static final int[] ICON_TEXTS = { R.string.record_recording, R.string.record_paused,
				R.string.record_playing, R.string.record_stopped };
		private final TextView nameText;
		private final TextView stateText;
		private final ProgressBar progressBar;
		/**
		 * Stays -1 until setRecordIcon is first called; other values index ICON_TEXTS, so they
		 * must be 0 to 3.
		 */
		private int recordIcon = -1;

		public RecordView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			setPadding(16, 8, 16, 8);
			nameText = new TextView(context);
			nameText.setTextColor(Color.WHITE);
			addView(nameText);
			stateText = new TextView(context);
			stateText.setTextColor(Color.WHITE);
			addView(stateText);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			// With a maximum of 100, setProgress takes a percentage.
			progressBar.setMax(100);
			progressBar.setVisibility(View.GONE);
			addView(progressBar, new LayoutParams(120, LayoutParams.WRAP_CONTENT));
		}

		void showRecord(boolean isRecordItem) {
			stateText.setVisibility(isRecordItem ? View.VISIBLE : View.GONE);
		}

		void setText(int resId) {
			nameText.setText(resId);
		}

		void setText(String text) {
			nameText.setText(text);
		}

		/** Recording, or playing the voice-over: a tap then pauses. */
		boolean isActive() {
			return recordIcon == 2 || (recordIcon == 0 && progressBar.getVisibility() == View.VISIBLE);
		}

		public void setRecordIcon(int icon) {
			recordIcon = icon;
			stateText.setText(ICON_TEXTS[icon]);
		}

		public int getRecordIcon() {
			return recordIcon;
		}

		public void setProgressBarVisible(boolean show) {
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void setProgress(int percent) {
			progressBar.setProgress(percent);
		}

		public int getProgress() {
			return progressBar.getProgress();
		}
	}
}
