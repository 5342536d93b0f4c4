/*
 * Shows a list of addresses, marks at most one row as checked and gives each row a delete button.
 * It also hands the checked row's address id to the caller. getView binds each AddressBean and
 * ticks the checkbox of the row at mCheckedPosition; setChecked moves that mark and redraws. A
 * delete click sends an Address_Del request through the adapter's TsouAsyncTask. On success the
 * checked index is shifted to follow the deletion, and the refresh listener, if one is set, is
 * called.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.AddressBean;
import tsou.bean.User;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;

public class AddressListAdapter extends TsouListAdapter {
    private static String TAG = "AddressListAdapter";
    private static final int INIT_CHECKED_POSITION = 0;
    /**
     * Index into mDataList of the checked row; it starts at the first row and setChecked does not
     * bounds-check it, so readers must test its range.
     */
    private int mCheckedPosition = INIT_CHECKED_POSITION;
    /**
     * One task object is created per adapter and reused for every delete request.
     */
    private TsouAsyncTask mTaskDeleteAddress;

    public AddressListAdapter(Context context) {
        super(context);
        mTaskDeleteAddress = new TsouAsyncTask(context);
    }

    /**
     * Redraws the whole list, so the old row is unticked and the new one ticked.
     */
    public void setChecked(int position) {
        mCheckedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null when the checked index falls outside the list, for example an empty list with
     * the index at 0.
     */
    public String getCheckedAddressId() {
        String id = null;

        if (0 <= mCheckedPosition && mCheckedPosition < mDataList.size()) {
            AddressBean data = (AddressBean) mDataList.get(mCheckedPosition);

            id = data.getId();
        }

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address, null);
            holder.mRealname = (TextView) convertView.findViewById(R.id.realname);
            holder.mPhone = (TextView) convertView.findViewById(R.id.tel);
            holder.mPostcode = (TextView) convertView.findViewById(R.id.postcode);
            holder.mAddress = (TextView) convertView.findViewById(R.id.address);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.mBtnDelete = (ImageView) convertView.findViewById(R.id.delete);
            // The tag carries the row index to the click listener and is set again on every bind,
            // because the listener is attached only once per inflated view.
            holder.mBtnDelete.setTag(position);
            holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a recycled view deletes the row it currently shows,
                    // not the one it was first created for.
                    final int position = (Integer) v.getTag();

                    AddressBean data = (AddressBean) mDataList.get(position);
                    TaskData taskData = new TaskData();

                    // The result is declared as an int; the listener below casts mResultData to
                    // Integer.
                    taskData.mDataType = int.class;
                    // Request path with the address id and the current user's id as query
                    // parameters.
                    taskData.mUrl = "Address_Del?id=" + data.getId() + "&uid=" + User.getUserId();

                    mTaskDeleteAddress.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
                        @Override
                        public void onPostExecute(TaskData taskData) {
                            // A result code of 1 means the request completed, and a returned value
                            // of 1 then means the address was deleted; any other value at either
                            // level shows the failure toast.
                            if (1 == taskData.mResultCode) {
                                int returnCode = (Integer) taskData.mResultData;

                                if (1 == returnCode) {
                                    AddressListAdapter.this.showToast(R.string.deleteSuccess);

                                    // Deleting the checked row moves the check back to the first
                                    // row; deleting a row above it keeps its address checked.
                                    if (mCheckedPosition == position) {
                                        mCheckedPosition = INIT_CHECKED_POSITION;
                                    } else if (position < mCheckedPosition) {
                                        // For example, with row 3 checked, deleting row 1 leaves
                                        // the same address at index 2.
                                        mCheckedPosition--;
                                    }

                                    // The row is not removed from mDataList here; the list only
                                    // changes if the refresh listener reloads it.
                                    if (null != mOnRefreshListener) {
                                        mOnRefreshListener.onRefresh();
                                    }
                                } else {
                                    AddressListAdapter.this.showToast(R.string.deleteFail);
                                }
                            } else {
                                AddressListAdapter.this.showToast(R.string.deleteFail);
                            }
                        }
                    });
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressBean data = (AddressBean) mDataList.get(position);

        holder.mRealname.setText(data.getRealname());
        holder.mPhone.setText(data.getTel());
        holder.mPostcode.setText(data.getPostcode());
        holder.mAddress.setText(data.getAddress());

        // Setting the checkbox both ways clears a tick left on a recycled view.
        if (position == mCheckedPosition){
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }

        holder.mBtnDelete.setTag(position);

        return convertView;
    }

    /**
     * Caches the child views of one row, so rebinding a recycled view skips findViewById.
     */
    class ViewHolder {
        private TextView mRealname;

        private TextView mPhone;

        private TextView mPostcode;

        private TextView mAddress;

        private CheckBox mCheckBox;

        private ImageView mBtnDelete;
    }

    /**
     * Callback for the owner to reload the list after a successful delete.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
}
