/*
 * Holds one recommended topic as sent by the server: a title, a cover image path, a read flag,
 * publish and remove time strings, a subscription count, a type string and a typed payload. The
 * type string decides how the payload is read: RecommendItemParams casts value_object to PinModel
 * when type is "pin", and otherwise builds a topic card from the title and cover. created_at and
 * id are fields inherited from BaseModel, which the constructor and accessors here read and write
 * directly. getImageByTopicCover turns the stored image_url into the CDN address used for the
 * card.
 */
package com.mibedex.pento.model;

import com.mibedex.pento.utils.CDNImageHelper;

import java.util.List;

public class RecommendTopicModel<T> extends BaseModel {

    public static final int TOPIC_BOARD_DETAILS = 0;
    public static final int BOARD_DETAILS = 1;

    private String image_url;
    private boolean is_read;
    private String publish_at;
    private String remove_at;
    private int subscription;
    private String title;
    private String type;
    private String value;
    /**
     * Payload whose runtime class must fit the type string, since readers cast it after checking
     * getType().
     */
    private T value_object;

    public RecommendTopicModel() {
    }

    /**
     * Stores created_at and id in the fields inherited from BaseModel and every other stored
     * argument in this class's own fields, unchanged.
     */
    public RecommendTopicModel(String created_at, long id, String image_url, boolean is_read,
                               String publish_at, String remove_at, int subscription, List<String> tags,
                               String title, String type, String value, T value_object) {
        this.created_at = created_at;
        this.id = id;
        this.image_url = image_url;
        this.is_read = is_read;
        this.publish_at = publish_at;
        this.remove_at = remove_at;
        this.subscription = subscription;
        this.title = title;
        this.type = type;
        this.value = value;
        this.value_object = value_object;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getPublish_at() {
        return publish_at;
    }

    public void setPublish_at(String publish_at) {
        this.publish_at = publish_at;
    }

    public String getRemove_at() {
        return remove_at;
    }

    public void setRemove_at(String remove_at) {
        this.remove_at = remove_at;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public T getValue_object() {
        return value_object;
    }

    public void setValue_object(T value_object) {
        this.value_object = value_object;
    }

    @Override
    public String toString() {
        return "RecommendTopicModel{" +
                "created_at='" + created_at + '\'' +
                ", id=" + id +
                ", image_url='" + image_url + '\'' +
                ", is_read=" + is_read +
                ", publish_at='" + publish_at + '\'' +
                ", remove_at='" + remove_at + '\'' +
                ", subscription=" + subscription +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", value_object=" + value_object +
                '}';
    }

    /**
     * Passes the raw image_url and the topic cover image type to CDNImageHelper; the returned URL
     * comes entirely from that helper, and a null image_url is handed on as is.
     */
    public String getImageByTopicCover() {
        return CDNImageHelper.getCDNImageUrl(getImage_url(), CDNImageType.ImageTypePentoRecommendTopicCover);
    }
}
