// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the menu tree. A block with children is a group; a leaf is a section, and its type,
 * content type and xmlUrl pick the screen. Strings default to "" and the children to an empty
 * list, never null.
 */
public class DisplayBlock implements Parcelable {

    private int id;
    private int parentId;
    private String name = "";
    private String type = "";
    private String contentType = "";
    private String xmlUrl = "";
    private String iconStyle = "";
    private int adCategoryId;
    private int partnerModuleId;
    private int displayOrder;
    private boolean inlineAdunit;
    private List<DisplayBlock> displayBlocks = new ArrayList<>();

    public DisplayBlock() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public String getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(String iconStyle) {
        this.iconStyle = iconStyle;
    }

    public int getAdCategoryId() {
        return adCategoryId;
    }

    public void setAdCategoryId(int adCategoryId) {
        this.adCategoryId = adCategoryId;
    }

    public void setPartnerModuleId(int partnerModuleId) {
        this.partnerModuleId = partnerModuleId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /** True when an in-article ad slot is allowed in this block's stories. */
    public boolean isInlineAdunit() {
        return inlineAdunit;
    }

    void setInlineAdunit(boolean inlineAdunit) {
        this.inlineAdunit = inlineAdunit;
    }

    /** The children; size 0 for a section. */
    public List<DisplayBlock> getDisplayBlocks() {
        return displayBlocks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(parentId);
        out.writeString(name);
        out.writeString(type);
        out.writeString(contentType);
        out.writeString(xmlUrl);
        out.writeString(iconStyle);
        out.writeInt(adCategoryId);
        out.writeInt(partnerModuleId);
        out.writeInt(displayOrder);
        out.writeInt(inlineAdunit ? 1 : 0);
        out.writeTypedList(displayBlocks);
    }

    public static final Creator<DisplayBlock> CREATOR = new Creator<DisplayBlock>() {
        @Override
        public DisplayBlock createFromParcel(Parcel in) {
            DisplayBlock block = new DisplayBlock();
            block.id = in.readInt();
            block.parentId = in.readInt();
            block.name = in.readString();
            block.type = in.readString();
            block.contentType = in.readString();
            block.xmlUrl = in.readString();
            block.iconStyle = in.readString();
            block.adCategoryId = in.readInt();
            block.partnerModuleId = in.readInt();
            block.displayOrder = in.readInt();
            block.inlineAdunit = in.readInt() != 0;
            in.readTypedList(block.displayBlocks, CREATOR);
            return block;
        }

        @Override
        public DisplayBlock[] newArray(int size) {
            return new DisplayBlock[size];
        }
    };
}
