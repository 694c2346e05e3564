/*
 * Feeds a RecyclerView that edits one group: row 0 is an editable group name, then the top device
 * list, then a separator row and the bottom device list, but the last two only when the bottom
 * list is non-empty. Three places map positions to rows and must agree: getItemViewType picks the
 * row kind, while onBindViewHolder and ViewHolderDevice.onClick subtract the name row, and below
 * the separator one more row. Device taps reach the ListItemClickListener as an index into the top
 * and bottom lists taken end to end. The name being typed is kept in mGroupName for getGroupName.
 * With 3 top and 2 bottom devices there are 7 rows: name at 0, top 0-2 at 1-3, separator at 4,
 * bottom 0-1 at 5-6.
 */
package com.valnovia.citationcontrol.ui.grouping;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnovia.citationcontrol.R;
import com.valnovia.citationcontrol.ui.DeviceUiData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = GroupingListAdapter.class.getName();

    /*
     * List with devices shown above the separator
     */
    private List<DeviceUiData> mTopDevices = new ArrayList<>();

    /*
     * List with devices shown below the separator
     */
    private List<DeviceUiData> mBottomDevices = new ArrayList<>();

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a new row
     * kind needs a case in both.
     */
    private static final int TYPE_DEVICE = 1;
    private static final int TYPE_SEPARATOR = 2;
    private static final int TYPE_GROUPNAME = 3;

    /*
     *  Name of currently created/edited group
     */
    private String mGroupName = "";

    /**
     * Receives every device tap with the combined list index and the new checked state.
     */
    private ListItemClickListener mListItemClickListener;
    private Context mContext;

    // Names of all existing groups
    private HashSet<String> mNames;

    /**
     * Overwritten by the constructor; only GROUP_CREATE changes how the initial name is chosen.
     */
    private GroupingActivity.GroupModeEnum mGroupMode = GroupingActivity.GroupModeEnum.GROUP_CREATE;

    /**
     * The interface that this adapter needs a parent list item view to implement
     */
    public interface ListItemClickListener {
        /**
         * The click handler function that is triggered whenever a device is clicked.
         *
         * @param clickedItemIndex Index of device in all devices list
         */
        void clickItem(int clickedItemIndex, boolean checked);
    }

    /**
     * The names set is kept by reference and consulted each time a default name is generated,
     * including later resets from the name row's button.
     */
    public GroupingListAdapter(Context context, ListItemClickListener listener,
                               HashSet<String> names, String groupName, GroupingActivity.GroupModeEnum mode) {
        mListItemClickListener = listener;
        mContext = context;
        mNames = names;
        mGroupMode = mode;

        // getDefaultGroupName reads mContext and mNames, so both assignments above must stay
        // before this call; in other modes the given groupName is shown as is.
        if (mode == GroupingActivity.GroupModeEnum.GROUP_CREATE) {
            mGroupName = getDefaultGroupName();
        } else {
            mGroupName = groupName;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only device rows need binding; the name row fills itself in its holder's constructor and
        // the separator has no data.
        int holderType = holder.getItemViewType();

        // fill ListView for devices
        if (holderType == TYPE_DEVICE) {

            // Row 0 is the name, so a top index is position - 1; below the separator both the name
            // and separator rows are skipped, e.g. with 3 top devices position 5 maps to bottom
            // index 5 - 3 - 2 = 0.
            DeviceUiData data;
            // set data for all devices in the top list
            if (position < mTopDevices.size() + 1) {
                data = mTopDevices.get(position - 1);
            } else {
                // set data for all devices in the bottom list
                data = mBottomDevices.get(position - mTopDevices.size() - 2);
            }

            ((ViewHolderDevice) holder).showData(data);
        }
    }

    /**
     * The separator is counted only with bottom devices; getItemViewType still calls position top
     * size + 1 a separator, but with an empty bottom list that position lies past the end. E.g. 2
     * top and 0 bottom give 3 rows.
     */
    @Override
    public int getItemCount() {

        // group name box + top devices
        int count = mTopDevices.size() + 1;

        // separator + bottom devices
        if (!mBottomDevices.isEmpty()) {
            count += mBottomDevices.size() + 1;
        }

        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Stays null only for a view type other than the three codes getItemViewType returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_DEVICE:
                View device = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_group_device_cit, parent, false);
                holder = new ViewHolderDevice(device);
                break;
            case TYPE_SEPARATOR:
                View separator = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_group_separator_cit, parent, false);
                holder = new ViewHolderSeparator(separator);
                break;
            case TYPE_GROUPNAME:
                View groupname = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_group_name_cit, parent, false);
                holder = new ViewHolderGroupName(groupname);
                break;
        }

        return holder;
    }

    /**
     * Position 0 is always the name row and top size + 1 the separator; every other position is a
     * device, matching the offsets in onBindViewHolder and onClick.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_GROUPNAME;
        } else {
            if (position == mTopDevices.size() + 1) {
                return TYPE_SEPARATOR;
            } else {
                return TYPE_DEVICE;
            }
        }
    }

    /**
     * Lists are stored by reference, not copied, so later changes to the caller's lists show on
     * the next bind; none of these setters notifies the adapter, so the caller requests the
     * refresh.
     */
    public void setDevices(List<DeviceUiData> topDevices,
                           List<DeviceUiData> bottomDevices) {
        mTopDevices = topDevices;
        mBottomDevices = bottomDevices;
    }

    /**
     * Replaces only the top side, on the same terms as setDevices.
     */
    public void setTopDevices(List<DeviceUiData> devices) {
        this.mTopDevices = devices;
    }

    /**
     * Replaces only the bottom side, on the same terms as setDevices.
     */
    public void setBottomDevices(List<DeviceUiData> devices) {
        this.mBottomDevices = devices;
    }

    /**
     * Returns the latest text from the name field, because the TextWatcher writes every edit into
     * mGroupName, or the initial name if it was never edited.
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Creates default group name using current numeration.
     *
     * @return Generated group name
     */
    private String getDefaultGroupName() {

        // Appends 1 up to 99 to the localized group_name string and returns the first result not
        // in mNames; e.g. with suffixes 1 and 2 taken it returns the one ending in " 3". If all 99
        // are used it falls through to an empty name.
        for (int i = 1; i < 100; i++) {
            String translation = mContext.getString(R.string.group_name);
            String newName = translation + " " + i;

            if (!mNames.contains(newName)) {
                return newName;
            }
        }

        return "";
    }

    /**
     * Inner class for single separator
     */
    class ViewHolderSeparator extends RecyclerView.ViewHolder {

        public ViewHolderSeparator(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class for single device from device list
     */
    class ViewHolderDevice extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mTextView;
        private ImageView mImageView;
        private ImageView mCheckBox;

        /**
         * Row's checked state, toggled on tap and reloaded from DeviceUiData each time showData
         * rebinds the holder.
         */
        private boolean mSelected = false;

        public ViewHolderDevice(View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.deviceNameText);
            mImageView = itemView.findViewById(R.id.deviceBackground);
            mCheckBox = itemView.findViewById(R.id.groupCheckBox);

            // The whole row is the tap target; the checkbox image has no listener of its own.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The toggled value goes to the listener, but the checkbox image changes only when
            // showData runs again with the updated DeviceUiData.
            mSelected = !mSelected;
            int correctedIndex = getAdapterPosition();

            // Top rows drop the name row; bottom rows drop the name and separator, which leaves
            // them offset by the top count. E.g. with 3 top devices position 5 becomes index 3,
            // the first bottom device.
            if (correctedIndex < mTopDevices.size() + 1) {
                correctedIndex--;
            } else {
                correctedIndex = correctedIndex - 2;
            }

            mListItemClickListener.clickItem(correctedIndex, mSelected);
        }

        /**
         * Several models share one picture; any model without a case hides the image, so a
         * recycled row never keeps the previous device's picture.
         */
        public void showData(DeviceUiData device) {
            mTextView.setText(device.getRealName());

            switch (device.getModel()) {
                case cit_one:
                case cit_100:
                    mImageView.setImageResource(R.drawable.cit_one);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_tower:
                    mImageView.setImageResource(R.drawable.cit_tower);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_bar:
                    mImageView.setImageResource(R.drawable.cit_bar);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_300:
                    mImageView.setImageResource(R.drawable.cit_300);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_500:
                    mImageView.setImageResource(R.drawable.cit_500);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_multibeam:
                    mImageView.setImageResource(R.drawable.cit_multibeam);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_adapt:
                case cit_radiance:
                case cit_surround:
                    mImageView.setImageResource(R.drawable.cit_adapt);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                case cit_oasis:
                    mImageView.setImageResource(R.drawable.cit_oasis);
                    mImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    mImageView.setVisibility(View.GONE);
                    break;
            }

            // Syncs mSelected with the data so the next tap toggles from the state on screen.
            mSelected = device.isSelected();
            if (mSelected) {
                mCheckBox.setImageResource(R.drawable.cit_button_checked);
            } else {
                mCheckBox.setImageResource(R.drawable.cit_button_empty);
            }
        }
    }

    /**
     * Inner class for group name.
     */
    class ViewHolderGroupName extends RecyclerView.ViewHolder {

        private ImageButton mGroupNameButton;
        private EditText mGroupNameText;

        public ViewHolderGroupName(View itemView) {
            super(itemView);

            mGroupNameButton = itemView.findViewById(R.id.groupNameImage);
            mGroupNameText = itemView.findViewById(R.id.groupNameText);
            // Runs before the TextWatcher is added, so this initial text does not pass through
            // onTextChanged; mGroupName already holds it.
            mGroupNameText.setText(mGroupName);

            // button resets group name to default text while editing
            mGroupNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The reset acts only while the field is being edited, when the button shows
                    // the close icon; setText also fires the TextWatcher, which stores the same
                    // value again.
                    if (mGroupNameText.hasFocus()) {
                        mGroupName = getDefaultGroupName();
                        mGroupNameText.setText(mGroupName);
                    }
                }
            });

            mGroupNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Shows a close icon while the field has focus and an edit icon otherwise,
                    // matching what the click handler does in each state.
                    if (hasFocus) {

                        mGroupNameButton.setImageResource(R.drawable.cit_close_small);
                        mGroupNameButton.setBackgroundResource(R.drawable.cit_circle_white);
                    } else {

                        mGroupNameButton.setImageResource(R.drawable.cit_edit);
                        mGroupNameButton.setBackgroundResource(R.drawable.cit_circle_blue);
                    }
                }
            });

            // save changed text
            mGroupNameText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke updates the adapter's name, so getGroupName needs no access
                    // to the view.
                    mGroupName = String.valueOf(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
