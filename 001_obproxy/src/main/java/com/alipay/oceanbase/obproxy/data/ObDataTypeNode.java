package com.alipay.oceanbase.obproxy.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This is one node of a type tree: a type with its owner and datasource, plus the nodes of its
 * nested types.
 */
public class ObDataTypeNode {
    private long                 datasourceId    = 0;
    private String               typeName        = null;

    private String               typeOwner       = null;
    private ObDataTypeEnum       typeEnum        = null;
    /**
     * The list is created on the first addChildNode, so null means no children. hasChildNodes and
     * getChildrenCount treat null as empty.
     */
    private List<ObDataTypeNode> childNodes      = null;   //other ObDataTypeNodes

    /**
     * Instantiates a new Ob data type node.
     *
     * @param datasoureId the datasoure id
     * @param typeName    the type name
     * @param typeOwner   the type owner
     * @param type        the type
     */
    public ObDataTypeNode(long datasoureId, String typeName, String typeOwner, String type) {
        this.datasourceId = datasoureId;
        this.typeName = typeName;
        this.typeOwner = typeOwner;
        // The type string is resolved once here. An unrecognised type gives INVALID, and a null
        // one throws.
        this.typeEnum = ObDataTypeEnum.getDataTypeEnum(type);
    }

    /**
     * Add child node.
     *
     * @param childNode the child node
     */
    synchronized public void addChildNode(ObDataTypeNode childNode) {
        // The lazy creation and the add both run under the node's lock, so two concurrent adds
        // cannot each create a list and lose a child.
        if (null == this.childNodes) {
            this.childNodes = new ArrayList<ObDataTypeNode>();
        }
        this.childNodes.add(childNode);
    }

    /**
     * Is user defined type boolean.
     *
     * @return the boolean
     */
    public boolean isUserDefinedType() {
        return !ObDataTypeEnum.isBasicDataType(typeName);
    }

    /**
     * Gets type name.
     *
     * @return the type name
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Has child nodes boolean.
     *
     * @return the boolean
     */
    public boolean hasChildNodes() {
        return (null != childNodes && !childNodes.isEmpty());
    }

    /**
     * Gets child node by index.
     *
     * @param index the index
     * @return the child node by index
     */
    public ObDataTypeNode getChildNodeByIndex(int index) {
        // This throws NullPointerException if no child was ever added, and
        // IndexOutOfBoundsException past the count. Check getChildrenCount first.
        return childNodes.get(index);
    }

    /**
     * Gets type enum.
     *
     * @return the type enum
     */
    public ObDataTypeEnum getTypeEnum() {
        return typeEnum;
    }

    /**
     * Gets datasource id.
     *
     * @return the datasource id
     */
    public long getDatasourceId() {
        return datasourceId;
    }

    /**
     * Gets children count.
     *
     * @return the children count
     */
    public int getChildrenCount() {
        return ((childNodes == null) ? 0 : childNodes.size());
    }
}
