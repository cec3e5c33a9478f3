/*
 * Displays workshops in a RecyclerView, one row per WorkshopInfo. Each row shows the instructor,
 * the date range, the event count and a booking or status header. An expandable section turns the
 * workshop's events into tabs and shows the instructor and description of the chosen event. The
 * expanded flag and the chosen event index are stored on each WorkshopInfo, so clicks change the
 * model and then call notifyItemChanged to rebind the row. Booking and cancel clicks go to the
 * OnWorkshopClickListener along with the row's current adapter position.
 */
package com.cytevik.customer.fitnessmodule.ui.workshop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopCapacity;
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopEvent;
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo;
import com.cytevik.customer.fitnessmodule.ui.base.BaseWorkshopViewHolder;
import com.cytevik.customer.fitnessmodule.utils.ClassFormatter;
import com.cytevik.customer.fitnessmodule.utils.InstructorNameFormatter;
import com.cytevik.customer.fitnessmodule.utils.extensions.TextCleaner;
import com.cytevik.customer.fitnessmodule.utils.extensions.ViewVisibility;
import com.cytevik.ivjoint.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Workshop list adapter; rows expand to show the workshop's events as tabs.
 */
public final class WorkshopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Backing list, shared with the caller and read at bind time. A null list makes the adapter
	 * report zero rows.
	 */
	private final List<WorkshopInfo> items;
	/**
	 * Receives booking and cancel clicks from every row. Expand and collapse clicks are handled
	 * inside the holder instead.
	 */
	private final OnWorkshopClickListener listener;

	public WorkshopAdapter(List<WorkshopInfo> items, OnWorkshopClickListener workshopItemClickListener) {
		this.items = items;
		this.listener = workshopItemClickListener;
	}

	@Override
	public BaseWorkshopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateRow(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindRow((BaseWorkshopViewHolder) holder, position);
	}

	/**
	 * Inflates the same row layout for every view type, so the type value from getItemViewType
	 * does not affect the layout.
	 */
	public BaseWorkshopViewHolder inflateRow(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_workshop_row, parent, false);
		return new WorkshopViewHolder(view);
	}

	/**
	 * Applies the item's visibility flag before the holder binds its content.
	 */
	public void bindRow(BaseWorkshopViewHolder holder, int position) {
		Boolean visible = items != null ? items.get(position).getVisible() : null;

		// Hidden rows get GONE plus 0×0 layout params so they take no space in the list. Visible
		// rows get back full width and wrap-content height, because a recycled holder may have
		// been hidden before.
		if (visible) {
			holder.itemView.setVisibility(View.VISIBLE);
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			holder.itemView.setVisibility(View.GONE);
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
		}

		// Content is bound for hidden rows too, so a row shows current data when it becomes
		// visible again.
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so nothing is bound.
		return items != null ? items.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id changes whenever rows move.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position gets its own view type number, although inflateRow builds the same layout
		// for all of them.
		return position;
	}

	/**
	 * onItemClick fires from the booking header button. onCancelClick fires from the cancel text,
	 * which is visible only when the capacity is cancelable.
	 */
	public interface OnWorkshopClickListener {
		void onItemClick(WorkshopInfo workshop, int position);

		void onCancelClick(WorkshopInfo workshop, int position);
	}

	/**
	 * Binds one row in three steps: details and tabs, then the status header, then click
	 * listeners. Later steps read the tab count that the first step builds.
	 */
	public final class WorkshopViewHolder extends BaseWorkshopViewHolder {

		private final ImageView imageAvatar;

		private final TextView avatarText;

		private final TextView instructorNameText;

		private final TextView dateText;

		private final TextView durationText;

		private final TextView nameText;

		private final TextView infoText;

		private final ImageView sessionAvatarImage;

		private final TextView sessionAvatarText;

		private final TextView sessionInstructorText;

		private final TextView sessionDescriptionText;

		private final TextView registrationStatusText;

		private final TextView bookNowHeaderText;

		private final TextView bookNowCounterText;

		private final TextView bookNowFooterText;

		private final TextView cancelButtonText;

		private final ConstraintLayout headerButtonLayout;

		private final TextView okCloseText;

		private final ConstraintLayout headerLabelLayout;

		private final ConstraintLayout expandableLayout;

		private final TabLayout tabLayout;

		private final AppCompatImageView tabForwardButton;

		private final AppCompatImageView tabBackwardButton;

		private final View tabContainer;

		public WorkshopViewHolder(View view) {
			super(view);
			imageAvatar = view.findViewById(R.id.imgAvatar);
			avatarText = view.findViewById(R.id.txtAvatar);
			instructorNameText = view.findViewById(R.id.txtInstructorName);
			dateText = view.findViewById(R.id.txtWorkshopDate);
			durationText = view.findViewById(R.id.txtWorkshopDuration);
			nameText = view.findViewById(R.id.txtWorkshopName);
			infoText = view.findViewById(R.id.txtWorkshopInfo);
			// The session avatar views reuse the imgAvatar and txtAvatar ids, so they are looked
			// up inside imgInsLayout. The header avatar fields above are found from the row root
			// instead.
			sessionAvatarImage = view.findViewById(R.id.imgInsLayout).findViewById(R.id.imgAvatar);
			sessionAvatarText = view.findViewById(R.id.imgInsLayout).findViewById(R.id.txtAvatar);
			sessionInstructorText = view.findViewById(R.id.txtSessionInstructorName);
			sessionDescriptionText = view.findViewById(R.id.txtSessionDescription);
			registrationStatusText = view.findViewById(R.id.txtRegistrationStatus);
			bookNowHeaderText = view.findViewById(R.id.txt_book_now_header);
			bookNowCounterText = view.findViewById(R.id.txt_book_now_counter);
			bookNowFooterText = view.findViewById(R.id.txt_book_now_footer);
			cancelButtonText = view.findViewById(R.id.txt_cancel_button);
			headerButtonLayout = view.findViewById(R.id.layout_header_button);
			okCloseText = view.findViewById(R.id.txt_ok_close);
			headerLabelLayout = view.findViewById(R.id.layout_header_label);
			expandableLayout = view.findViewById(R.id.layout_expandable);
			tabLayout = view.findViewById(R.id.tabLayoutEvents);
			tabForwardButton = view.findViewById(R.id.btnTabForward);
			tabBackwardButton = view.findViewById(R.id.btnTabBackward);
			tabContainer = view.findViewById(R.id.layoutTab);
		}

		@Override
		protected void onReset() {

		}

		@Override
		public void bind(int position) {
			super.bind(position);
			// Reads the item at the bound position. Click handlers later use getAdapterPosition
			// instead, because rows may have moved by the time of the click.
			WorkshopInfo item = items.get(position);
			bindDetails(item);
			bindStatus(item);
			setClickListeners(item);
		}

		/**
		 * Fills the header fields and rebuilds the event tabs. It also triggers the first session
		 * bind for the stored selected event index.
		 */
		private void bindDetails(WorkshopInfo item) {
			ArrayList<String> instructorNames = item.getInstructorNames();
			// A null instructor list counts as zero, which takes the single-instructor branch.
			int instructorCount = instructorNames != null ? instructorNames.size() : 0;

			// Both avatar views start hidden so that only the branch below shows one. Otherwise a
			// recycled holder could show both.
			ViewVisibility.hide(avatarText);
			ViewVisibility.hide(imageAvatar);

			// With zero or one instructor, the main instructor's picture from the "px100" image
			// key is shown. If that key has no value, the initials of the name are shown instead.
			// With two or more instructors, the avatar shows the count (for example "3") and the
			// name reads the multiple string.
			if (instructorCount <= 1) {
				HashMap<String, String> instructorImages = item.getInstructor() != null
						? item.getInstructor().getImages()
						: null;
				String instructorImage = instructorImages != null ? instructorImages.get("px100") : null;

				if (instructorImage != null) {
					ViewVisibility.show(imageAvatar);

					RequestOptions options = new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_profile);
					Glide.with(itemView.getContext())
							.load(item.getInstructor() != null && item.getInstructor().getImages() != null ? item.getInstructor().getImages().get("px100") : null)
							.apply(options)
							.into(imageAvatar);
				} else {
					ViewVisibility.show(avatarText);

					String initialsName = item.getInstructor() != null ? item.getInstructor().getName() : null;
					avatarText.setText(InstructorNameFormatter.INSTANCE.getInitials(initialsName != null ? initialsName : ""));
				}

				String instructorName = item.getInstructor() != null ? item.getInstructor().getName() : null;
				instructorNameText.setText(InstructorNameFormatter.INSTANCE.formatName(instructorName != null ? instructorName : ""));
			} else {
				ViewVisibility.show(avatarText);

				avatarText.setText(String.valueOf(instructorCount));

				instructorNameText.setText(itemView.getContext().getString(R.string.multiple));
			}

			// The date range and the duration both come from the same start and end time. The
			// duration is wrapped in parentheses, for example "(" + duration + ")".
			dateText.setText(ClassFormatter.INSTANCE.formatDateRange(item.getStartTime(), item.getEndTime()));

			durationText.setText("(" + ClassFormatter.INSTANCE.formatDuration(item.getStartTime(), item.getEndTime()) + ")");

			nameText.setText(item.getName());

			WorkshopCapacity capacity = item.getCapacity();
			// The cancel text is shown only when getCancelable is exactly TRUE. A null capacity or
			// a null flag hides it.
			cancelButtonText.setVisibility(Boolean.TRUE.equals(capacity != null ? capacity.getCancelable() : null) ? View.VISIBLE : View.GONE);

			// The expanded section follows the model flag, which the header and OK/close clicks
			// toggle.
			expandableLayout.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

			// Only events that carry event info are shown as tabs
			ArrayList<WorkshopEvent> events = item.getEvents();
			List<WorkshopEvent> infoEvents = null;
			if (events != null) {
				infoEvents = new ArrayList<>();
				for (WorkshopEvent event : events) {
					if (event.getInfo() != null) {
						infoEvents.add(event);
					}
				}
			}
			// The count covers only events that have info. For example, 1 gives "1 Event", 0 gives
			// "0 Event" and 2 gives "2 Events".
			int eventCount = infoEvents != null ? infoEvents.size() : 0;
			infoText.setText(eventCount + " Event" + (eventCount > 1 ? "s" : ""));

			// The tabs and the last bind's listener are cleared before the tabs are re-added, so that
			// rebinding neither duplicates them nor lets a stale listener reset the selected event.
			tabLayout.clearOnTabSelectedListeners();
			tabLayout.removeAllTabs();

			// With no events that have info, no tabs are built, no session is bound and no tab
			// listener is attached.
			if ((infoEvents != null ? infoEvents.size() : 0) > 0) {
				if (infoEvents != null) {
					int index = 0;
					for (WorkshopEvent event : infoEvents) {
						index++;
						// Each tab reads "<n> - <title>", a line break, and then the event start
						// time. The start time is parsed with the first pattern and shown with the
						// second, and the number counts from 1 among the filtered events only.
						TabLayout.Tab tab = tabLayout.newTab();
						String info = new StringBuilder()
								.append(index)
								.append(" - ")
								.append(event.getInfo() != null ? event.getInfo().getTitle() : null)
								.append('\n')
								.append(
										ClassFormatter.INSTANCE.formatDate(
												event.getInfo() != null ? event.getInfo().getStartTime() : null,
												"yyyy-M-d'T'HH:mm:ss",
												"EEE, MMM d, h:mm a"
										)
								)
								.toString();
						tab.setText(info);
						tabLayout.addTab(tab);
					}
				}

				// The session area is bound once for the stored index. This happens before the
				// listener is attached, so the automatic selection while adding tabs does not call
				// bindSessions.
				bindSessions(item, item.getSelectedEventIndex());

				TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						// The tab position is used as an index into the filtered event list, which
						// bindSessions rebuilds with the same filter. The tabs and that list
						// therefore line up.
						bindSessions(item, tab.getPosition());
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {
					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {
					}
				};
				tabLayout.addOnTabSelectedListener(tabListener);
			}
		}

		/**
		 * Shows the instructor and description of one event, stores the index on the item, and
		 * recolors the arrow buttons. It runs from the first bind and from every tab selection.
		 */
		private void bindSessions(WorkshopInfo item, Integer eventIndex) {
			ArrayList<WorkshopEvent> events = item.getEvents();
			// This filter repeats the one in bindDetails, so eventIndex refers to the same order
			// as the tab positions. For example, events [A with info, B without, C with info] give
			// tabs A, C, and index 1 is C.
			List<WorkshopEvent> infoEvents = null;
			if (events != null) {
				infoEvents = new ArrayList<>();
				for (WorkshopEvent event : events) {
					if (event.getInfo() != null) {
						infoEvents.add(event);
					}
				}
			}

			// A null index is stored as 0, so the item always holds a usable index for later
			// rebinds.
			item.setSelectedEventIndex(eventIndex != null ? eventIndex : 0);

			// An index past the end of the filtered list gives no event, for example index 3 with
			// 2 events. In that case both avatars stay hidden and the instructor and description
			// views keep their earlier content.
			WorkshopEvent selectedEvent = (infoEvents != null ? infoEvents.size() : 0) > item.getSelectedEventIndex()
					? (infoEvents != null ? infoEvents.get(item.getSelectedEventIndex()) : null)
					: null;

			// Both session avatars are hidden first. The same "px100" image, falling back to
			// initials, then shows exactly one of them.
			ViewVisibility.hide(sessionAvatarImage);
			ViewVisibility.hide(sessionAvatarText);

			if (selectedEvent != null) {
				HashMap<String, String> instructorImages = selectedEvent.getInstructor() != null
						? selectedEvent.getInstructor().getImages()
						: null;
				String instructorImage = instructorImages != null ? instructorImages.get("px100") : null;

				if (instructorImage != null) {
					ViewVisibility.show(sessionAvatarImage);

					RequestOptions options = new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_profile);
					Glide.with(itemView.getContext())
							.load(
									selectedEvent.getInstructor() != null && selectedEvent.getInstructor().getImages() != null
											? selectedEvent.getInstructor().getImages().get("px100")
											: null
							)
							.apply(options)
							.into(sessionAvatarImage);
				} else {
					ViewVisibility.show(sessionAvatarText);

					String initialsName = selectedEvent.getInstructor() != null ? selectedEvent.getInstructor().getName() : null;
					sessionAvatarText.setText(InstructorNameFormatter.INSTANCE.getInitials(
							initialsName != null ? initialsName : ""
					));
				}

				String sessionInstructorName = selectedEvent.getInstructor() != null ? selectedEvent.getInstructor().getName() : null;
				sessionInstructorText.setText(sessionInstructorName != null ? sessionInstructorName : "");

				// The description is hidden until a non-null cleaned text is found. Sources are
				// tried in order: the event info description, then the event's own description,
				// then the workshop description. A source moves on to the next whenever
				// TextCleaner.clean returns null.
				ViewVisibility.hide(sessionDescriptionText);
				String description = selectedEvent.getInfo() != null && selectedEvent.getInfo().getDescription() != null
								? TextCleaner.clean(selectedEvent.getInfo().getDescription())
								: null;
				if (description == null) {
					description = selectedEvent.getDescription() != null
							? TextCleaner.clean(selectedEvent.getDescription())
							: null;
				}
				if (description == null) {
					description = item.getDescription();
				}
				if (description != null) {
					String cleanedDescription = TextCleaner.clean(description);
					if (cleanedDescription != null) {
						ViewVisibility.show(sessionDescriptionText);

						sessionDescriptionText.setText(cleanedDescription);
						// The movement method makes the description scroll inside its own view
						// instead of growing the row.
						sessionDescriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
					}
				}
			}

			// The arrow colors follow the selected tab. With 3 tabs and tab 2 selected, backward
			// gets the active colors and forward the inactive ones. With tab 0 selected, the
			// reverse happens.
			if (tabLayout.getTabCount() > 1 && tabLayout.getSelectedTabPosition() > 0) {
				tabBackwardButton.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.controlBackground));
				tabBackwardButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
			} else {
				tabBackwardButton.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.light_gray));
				tabBackwardButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.workshop_event_tab_default_bg));
			}

			if (tabLayout.getTabCount() - 1 > tabLayout.getSelectedTabPosition()) {
				tabForwardButton.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.controlBackground));
				tabForwardButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
			} else {
				tabForwardButton.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.light_gray));
				tabForwardButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.workshop_event_tab_default_bg));
			}
		}

		/**
		 * Picks the header in priority order. A registration status that is non-null after
		 * cleaning wins and is shown as a red label. Otherwise the booking action resolved from
		 * availability, status code, counts and slots chooses a button, a label or nothing.
		 */
		private void bindStatus(WorkshopInfo item) {
			InstructorNameFormatter formatter = InstructorNameFormatter.INSTANCE;
			InstructorNameFormatter.BookingAction bookingAction = formatter.resolveBookingAction(
					item.getAvailable(),
					item.getStatusCode(),
					item.getRegisteredCount(),
					item.getWaitlistCount(),
					item.getCapacity() != null ? item.getCapacity().getSlots() : null
			);
            Context context = itemView.getContext();

			String labelStatus = formatter.formatStatus(context, item.getRegistrationStatus());

			if (TextCleaner.clean(labelStatus) != null) {
				headerButtonLayout.setVisibility(View.GONE);

				registrationStatusText.setVisibility(View.VISIBLE);
				registrationStatusText.setText(labelStatus);
				registrationStatusText.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.red_label_bg)));
			} else if (bookingAction.getType() == InstructorNameFormatter.DisplayMode.BUTTON) {
				headerButtonLayout.setVisibility(View.VISIBLE);
				registrationStatusText.setVisibility(View.GONE);

				if (bookingAction.getAction() == InstructorNameFormatter.ButtonAction.BOOK_NOW) {
					bookNowHeaderText.setText(context.getResources().getString(R.string.book_now));
					headerButtonLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.button_bg_color)));
				} else if (bookingAction.getAction() == InstructorNameFormatter.ButtonAction.WAITLIST) {
					bookNowHeaderText.setText(context.getResources().getString(R.string.add_to_waitlist));
					headerButtonLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.black)));
				}

				bookNowCounterText.setVisibility(View.VISIBLE);
				bookNowFooterText.setVisibility(View.VISIBLE);

				// A null count shows the ten_plus string instead of a number.
				if (bookingAction.getCount() != null) {
					bookNowCounterText.setText(String.valueOf(bookingAction.getCount()));
				} else {
					bookNowCounterText.setText(context.getResources().getString(R.string.ten_plus));
				}

				// The footer reads slots_left for BOOK_NOW and people_ahead for every other
				// action.
				if (bookingAction.getAction() == InstructorNameFormatter.ButtonAction.BOOK_NOW) {
					bookNowFooterText.setText(context.getResources().getString(R.string.slots_left));
				} else {
					bookNowFooterText.setText(context.getResources().getString(R.string.people_ahead));
				}
			} else if (bookingAction.getType() == InstructorNameFormatter.DisplayMode.LABEL) {
				headerButtonLayout.setVisibility(View.GONE);
				registrationStatusText.setVisibility(View.VISIBLE);

				// LABEL mode prefers a slot-based label that uses the item's label text. Without
				// slots, only status code 2 sets a status-code label. Any other code leaves the
				// text unchanged from the last bind.
				if ((item.getCapacity() != null ? item.getCapacity().getSlots() : null) != null) {
					registrationStatusText.setText(
							formatter.formatLabel(context, item.getCapacity() != null ? item.getCapacity().getSlots() : null, item.getLabelText())
					);
				} else if (item.getStatusCode() != null) {
					Integer statusCode = item.getStatusCode();
					if (statusCode != null && statusCode == 2) {
						registrationStatusText.setText(formatter.formatLabel(context, item.getStatusCode()));
					}
				}

				registrationStatusText.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), R.color.label_bg_color)));
			} else if (bookingAction.getType() == InstructorNameFormatter.DisplayMode.NONE) {
				headerButtonLayout.setVisibility(View.GONE);
				registrationStatusText.setVisibility(View.GONE);
			}
		}

		/**
		 * Listeners are set again on every bind so that they capture the current item, replacing
		 * the previous row's handlers.
		 */
		private void setClickListeners(final WorkshopInfo item) {
			headerButtonLayout.setOnClickListener(v -> listener.onItemClick(item, getAdapterPosition()));

			cancelButtonText.setOnClickListener(v -> listener.onCancelClick(item, getAdapterPosition()));

			// The header toggles expansion and resets the chosen event to the first one. The row
			// is then rebound through notifyItemChanged, which rebuilds the tabs.
			headerLabelLayout.setOnClickListener(v -> {
				item.setExpanded(!item.isExpanded());

				item.setSelectedEventIndex(0);
				notifyItemChanged(getAdapterPosition());
			});

			// OK/close toggles expansion but keeps the selected event index.
			okCloseText.setOnClickListener(v -> {
				item.setExpanded(!item.isExpanded());
				notifyItemChanged(getAdapterPosition());
			});

			// The arrows get listeners only when there are at least two tabs. With zero or one tab
			// they are hidden.
			if (tabLayout.getTabCount() > 1) {
				tabForwardButton.setOnClickListener(v -> {
					// At the last tab the target becomes the tab count. getTabAt returns null for
					// that index, so nothing is selected. Selecting a tab fires the tab listener,
					// which rebinds the session.
					int newPosition = tabLayout.getTabCount() > tabLayout.getSelectedTabPosition() + 1
											? tabLayout.getSelectedTabPosition() + 1
											: tabLayout.getTabCount();
					TabLayout.Tab newTab = tabLayout.getTabAt(newPosition);
					if (newTab != null) {
						newTab.select();
					}
				});

				tabBackwardButton.setOnClickListener(v -> {
					// At the first tab the target stays 0. This reselects the current tab, which
					// the empty onTabReselected ignores.
					int newPosition = tabLayout.getSelectedTabPosition() > 0
											? tabLayout.getSelectedTabPosition() - 1
											: 0;
					TabLayout.Tab prevTab = tabLayout.getTabAt(newPosition);
					if (prevTab != null) {
						prevTab.select();
					}
				});
			} else {
				ViewVisibility.hide(tabBackwardButton);

				ViewVisibility.hide(tabForwardButton);
			}
		}
	}
}
