package dk.oblarel.dnature2.models.json;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the navigation drawer. A top-level entry may hold sub items, which the drawer
 * shows as the children of an expandable group; an entry without sub items runs its own click
 * action.
 */
public class LeftMenuItem {

    /**
     * Action run when the entry is tapped.
     */
    public interface OnClickListener {
        void onClick();
    }

    private String mName;
    private int mMenuIdentifier;
    private int mIconResourceId;
    private OnClickListener mOnClickListener;
    private final List<LeftMenuItem> mSubItems = new ArrayList<>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setMenuIdentifier(int menuIdentifier) {
        mMenuIdentifier = menuIdentifier;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        mIconResourceId = iconResourceId;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Runs the entry's action. An entry without a listener does nothing.
     */
    public void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick();
        }
    }

    public void addSubItem(LeftMenuItem subItem) {
        mSubItems.add(subItem);
    }

    public boolean hasSubItems() {
        return !mSubItems.isEmpty();
    }

    /**
     * Never null: an entry without sub items returns an empty list.
     */
    public List<LeftMenuItem> getSubItems() {
        return mSubItems;
    }
}
