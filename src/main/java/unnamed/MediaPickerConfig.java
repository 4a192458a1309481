/*
 * Holds one pick's settings as plain fields with defaults of 0, false and null. MediaPicker.init
 * stores this object itself, not a copy. Setting a value after init therefore changes every later
 * pick until the next init. Only mediaType, multiSelect and maxSelect have getters.
 * MediaPicker.pick reads those three when it builds the picker intent and the result fragment.
 * Every other field can be set but has no way to be read back.
 */
package unnamed;

import java.util.List;

/**
 * Settings for one MediaPicker.pick call. The system picker that MediaPicker opens applies the
 * media type (1 image, 2 video), multi-select and the maximum count; the other settings describe an
 * in-app gallery (grid, camera button, crop, compression, preview, sorting) and are only kept.
 */
public class MediaPickerConfig {
    private int mediaType;
    /**
     * Becomes EXTRA_ALLOW_MULTIPLE on the intent. The result fragment reads ClipData or a single
     * Uri either way.
     */
    private boolean multiSelect;
    /**
     * 0 or a negative value means no cap. Above zero, the fragment keeps only the first maxSelect
     * items it gets back, so 9 with 12 picked keeps the first 9.
     */
    private int maxSelect;

    /**
     * The fields from here to the end have setters only, so nothing in the picker reads them.
     */
    private int selectType;
    private int selectMode;
    private int selectionMode;
    private int sourceType;
    private int copyMode;
    private boolean useCamera;
    private boolean showCamera;
    private boolean showCameraButton;
    private boolean editable;
    private int minSelect;
    private int minSelectCount;
    private int selectedCount;
    private boolean showImages;
    private boolean showImage;
    private boolean showVideos;
    private boolean showVideo;
    private boolean showGif;
    private boolean gifEnabled;
    private boolean showPreview;
    private boolean previewEnabled;
    private int maxPreviewCount;
    private int spanCount;
    private int gridColumns;
    /**
     * Stored as the list reference passed in, so later changes to that list show up here.
     */
    private List<MediaItem> selectedMedia;
    private int sortMode;
    private boolean compress;
    private boolean compressEnabled;
    private boolean cropEnabled;
    private boolean checkNumberMode;
    private int maxVideoSeconds;
    private int videoQuality;
    private boolean rememberSelection;
    private boolean saveToGallery;

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Not range-checked. Any value except 2 acts like an image pick.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Only sets what the intent asks of the system picker. The picker may still return a single
     * item.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    /**
     * Not checked. MediaPicker only compares it with zero and with the returned count.
     */
    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    /**
     * The setters from here on only store their argument.
     */
    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCopyMode(int copyMode) {
        this.copyMode = copyMode;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowCameraButton(boolean showCameraButton) {
        this.showCameraButton = showCameraButton;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMinSelect(int minSelect) {
        this.minSelect = minSelect;
    }

    public void setMinSelectCount(int minSelectCount) {
        this.minSelectCount = minSelectCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void setShowVideos(boolean showVideos) {
        this.showVideos = showVideos;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    public void setGifEnabled(boolean gifEnabled) {
        this.gifEnabled = gifEnabled;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setMaxPreviewCount(int maxPreviewCount) {
        this.maxPreviewCount = maxPreviewCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }

    /**
     * Keeps the caller's list itself. Passing null is stored as null.
     */
    public void setSelectedMedia(List<MediaItem> selectedMedia) {
        this.selectedMedia = selectedMedia;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setCheckNumberMode(boolean checkNumberMode) {
        this.checkNumberMode = checkNumberMode;
    }

    public void setMaxVideoSeconds(int maxVideoSeconds) {
        this.maxVideoSeconds = maxVideoSeconds;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setRememberSelection(boolean rememberSelection) {
        this.rememberSelection = rememberSelection;
    }

    /**
     * Stored like the other in-app gallery settings, with no getter.
     */
    public void setSaveToGallery(boolean saveToGallery) {
        this.saveToGallery = saveToGallery;
    }
}
