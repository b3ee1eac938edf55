/*
 * Holds the shared state and behaviour of layout items built from XML. Each item has an id, a text
 * value, visibility and enable flags, a style, a background image, event bindings and a bound data
 * row. Position and size come from four ConstraintRule objects, one each for x, y, width and
 * height. updateLayout computes x and y before width and height, because the size methods subtract
 * the stored position, and rules that name a sibling look it up through parent.findChildById and
 * compute it recursively. Data flows from dataSourceId through DataSourceRegistry to the row
 * picked by selectedRow; setDataContext stores that row and the showText hook displays it. XML is
 * read by readObjectNode and readPositionNode and written by writeObjectXml, writeValueXml and
 * writePropertiesXml, which use the POSITION element names and most of the PROPERTY names the
 * readers match.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.data.DataSource;
import com.quaberix.flexcoder2.data.ObjectProperties;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.ImageCache;
import com.quaberix.flexcoder2.resources.DataSourceRegistry;
import com.quaberix.flexcoder2.resources.StringUtils;
import com.quaberix.flexcoder2.resources.StyleRegistry;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base of the items. showText, readSubObjects, readSubObjectsDeferred, onPrepare and
 * onRelease are empty here, and readProperty only delegates, so what an item displays or reads
 * beyond the shared properties comes from its subclass.
 */
public abstract class FlexItemView extends RelativeLayout {
	/**
	 * Item id, returned by getId and written as the Id attribute. The constructor draws it from
	 * IdCounter or registers the given one, while the Id property in applyProperty overwrites it
	 * without registering.
	 */
	public int viewId;
	/**
	 * True between onPressed and onReleased.
	 */
	public boolean isPressed;
	/**
	 * Text font value of the current style, copied by setCssId; it keeps its old value when the
	 * style has no font.
	 */
	public String styleText;
	/**
	 * Style found by setCssId, first by CSS id and then by typeName. updateBackground uses its
	 * background image when the item has none of its own, and getTextColor uses its text color as
	 * a fallback.
	 */
	public ObjectProperties style;
	/**
	 * Container of this item. It supplies the parent offset read by the compute methods, the
	 * sibling lookup findChildById, the page inherited at construction and setCurrent on touch.
	 */
	public ItemInfo parent;
	/**
	 * Shared by all items and overwritten by each constructor; getOrCreateEvent builds every
	 * EventBinding with it.
	 */
	public static Context appContext;
	/**
	 * Horizontal rule for x. The three-argument constructor builds all four rules and the
	 * one-argument constructor builds none, which is why resetPositionRules checks each rule for
	 * null.
	 */
	private ConstraintRule xRule;
	private ConstraintRule yRule;

	/**
	 * Enclosing frame. It is taken from parent.page at construction and replaced by findParentPage
	 * whenever the frame with parentFrameId is found; getLayoutWidth and getLayoutHeight measure
	 * against it.
	 */
	public RelativeLayoutItem page;
	/**
	 * Own visibility flag. setVisible changes it, and isEffectivelyVisible looks only at the
	 * enclosing pages' flags.
	 */
	public boolean visible = true;

	private ConstraintRule widthRule;
	private ConstraintRule heightRule;

	/**
	 * Text color as hex digits, possibly with "[field]" placeholders. getTextColor resolves and
	 * parses it, and writePropertiesXml writes it only when it is non-empty.
	 */
	public String textColor;
	/**
	 * Id of the enclosing frame among the parent's children; -1 until setParentFrameId stores one.
	 */
	public int parentFrameId = -1;
	/**
	 * Last computed x and y, stored by computePositionX, computePositionY and updateLayout. A rule
	 * with no match or a missing target returns these unchanged, and computeWidth and
	 * computeHeight subtract them.
	 */
	public int positionX = 0;
	public int positionY = 0;
	/**
	 * Source found in DataSourceRegistry by loadDataSource. While it is null,
	 * refreshFromDataSource binds no row and only recomputes the layout.
	 */
	public DataSource dataSource;
	/**
	 * -1 until a DataSourceId property or setDataSourceId sets it; loadDataSource looks the source
	 * up by this id.
	 */
	public int dataSourceId = -1;
	/**
	 * Index of the bound row. The row methods keep it at or above 0 and clamp it against the row
	 * count wherever they load the source.
	 */
	public int selectedRow = 0;
	/**
	 * Text color as a "#" string, cached by getTextColor and setCssId.
	 */
	public String colorHex = "#ffffff";
	/**
	 * Changed only through setEnabledState and written as the Enable property.
	 */
	public boolean enabled = true;
	public int pendingY;
	public int pendingX;
	/**
	 * Margins as strings, "0" by default. applyPropertyNode stores them, and writePropertiesXml
	 * writes each only when it differs from "0".
	 */
	public String marginTop = "0";
	public String marginBottom = "0";
	public String marginLeft = "0";

	public String marginRight = "0";
	/**
	 * Own flag only; isEffectivelyVisible checks the enclosing pages instead.
	 */
	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Walks the page chain and returns true only when every enclosing page has visible set. This
	 * view's own visible flag is not consulted. A view with no page, or that is its own page, counts
	 * as visible.
	 */
	public final boolean isEffectivelyVisible() {
		if (page == null || page == this) {
			return true;
		}
		
		// Stops at the first hidden page. For an item in page A that sits in page B, the result is
		// true only when A.visible and B.visible both hold.
		return page.visible && page.isEffectivelyVisible();
	}



	// Replaces "[field]" placeholders with the matching values of the given row.
	public static String resolveBracketedText(DataRow row, String value) {
		// Null text gives "". With a row, each placeholder is looked up in it. With no row, any
		// text containing "[" becomes "" unless it starts with "http".
		String result = value;

		if (result == null) {
			result = "";
		} else if (row != null) {
			// foundPos is one past the "[" last found, or 0 when none remains, which ends the
			// loop; starting at 1 makes the first search begin at index 0.
			int foundPos = 1;
			
			while (foundPos > 0) {
				foundPos = result.indexOf("[", foundPos - 1) + 1;

				if (foundPos > 0) {
					// Text with an unclosed "[" is returned as replaced so far.
					int refIndex = result.indexOf("]", foundPos);

					if (refIndex == -1) {
						break;
					}

					String fieldName = result.substring(foundPos, refIndex);
					String replacement = row.getFieldByName(fieldName);

					if (replacement != null) {
						if (refIndex != result.length()) {
							// String.replace swaps every occurrence of the same placeholder at
							// once. The next search starts right after the inserted text, so
							// brackets inside a field value are not expanded. Example: "Hi
							// [name]!" with name "Ann" finds "[" at 3 (foundPos 4) and "]" at 8;
							// the result is "Hi Ann!" with foundPos 7, the next search from 6
							// finds no "[" and the loop ends.
							result = result.replace("[" + fieldName + "]", replacement);
							foundPos = foundPos + replacement.length();
							continue;
						} else {
							result = replacement;
							break;
						}
					}

					// An unknown field is removed from plain text, and the search resumes where it
					// stood. In text starting with "http" the placeholder is kept and foundPos
					// steps past its "[". For example "http[id]" with no id field stays as it is,
					// while "[id] items" becomes " items".
					if (!result.startsWith("http")) {
						result = result.replace("[" + fieldName + "]", "");
					} else {
						foundPos++;
					}
				}
			}
		} else {
			// Without a row no placeholder can be filled, so "[name] left" becomes "", while text
			// starting with "http" is kept whole.
			if (result.indexOf("[") != -1) {
				if (!result.startsWith("http")) {
					result = "";
				}
			}
		}

		return result;
	}

	/**
	 * Only the field changes; nothing here touches the view.
	 */
	private void setEnabledState(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * Keeps value non-null, so after any call here getValueOrEmpty and the XML writers see ""
	 * rather than null.
	 */
	private void setValue(String value) {
		if (value != null) {
			this.value = value;
		} else {
			this.value = "";
		}
	}

	/**
	 * Uses the third part as the size only when the spec splits on ";" into exactly three parts.
	 * "a;b;14" gives 14, while "a;14" or null gives 12. A non-numeric third part throws
	 * NumberFormatException.
	 */
	public static int parseFontSize(String fontSpec) {
		int fontSize = 12;
		
		if(fontSpec != null){
            String[] values = fontSpec.split(";");
            if (values.length == 3) {
                fontSize = Integer.parseInt(values[2]);
            }
        }

		return fontSize;
	}

	/**
	 * Refreshes page, lays the page out again with updateLayout and returns its designWidth, or 0
	 * when there is no page. The parent-right and centering rules use this value.
	 */
	private int getLayoutWidth() {
		int width = 0;
		page = findParentPage();

		if (page != null) {
			page.updateLayout();
			width = page.designWidth;
		}

		return width;
	}

	/**
	 * Vertical twin of getLayoutWidth; it returns the page's designHeight.
	 */
	private int getLayoutHeight() {
		int height = 0;
		page = findParentPage();

		if (page != null) {
			page.updateLayout();
			height = page.designHeight;
		}

		return height;
	}

	private String getValueOrEmpty() {
		if (value != null) {
			return value;
		} else {
			return "";
		}
	}

	/**
	 * Both overrides keep the id in viewId only. super.setId is not called, so View's own id field
	 * is left as it was.
	 */
	@Override
	public int getId() {
		return viewId;
	}

	/**
	 * Returns the last stored size without recomputing it.
	 */
	public int getDesignWidth() {
		return designWidth;
	}

	public int getDesignHeight() {
		return designHeight;
	}

	@Override
	public void setId(int id) {
		viewId = id;
	}

	/**
	 * Style id, -1 until setCssId sets it; written as the CSS Id property.
	 */
	private int cssId = -1;

	public static String relativeLayoutType = "RELATIVELAYOUT";
	public static String labelType = "LABEL";
	public static String editBoxType = "EDITBOX";
	public static String buttonType = "BUTTON";
	public static String comboBoxType = "COMBOBOX";
	public static String pictureType = "PICTURE";
	public static String treeType = "TREE";
	public static String dateTimeType = "DATETIME";
	public static String snapshotType = "SNAPSHOT";
	public static String labelButtonType = "LABEL BUTTON";
	public static String actionType = "ACTION";
	public static String eventType = "EVENT";
	public static String pageType = "PAGE";
	public static String timerType = "TIMER";
	public static String mapType = "MAP";
	public static String systemGpsType = "SYSTEM GPS";
	public static String systemPhoneType = "SYSTEM PHONE";
	public static String systemNetworkType = "SYSTEM NETWORK";
	public static String systemPushNotificationType = "SYSTEM PUSH NOTIFICATION";
	public static String systemTimeType = "SYSTEM TIME";
	public static String checkBoxType = "CHECKBOX";
	public static String audioType = "AUDIO";
	public static String videoType = "VIDEO";
	public static String webViewType = "WEBVIEW";
	public static String pageContainerType = "PAGE CONTAINER";
	public static String frameLayoutType = "FRAME LAYOUT";
	public static String barcodeType = "BARCODE";
	public static String videoRecordType = "VIDEO RECORD";
	public static String admobType = "ADMOB";
	public static String treeGroupType = "TREEGROUP";
	public static String treeItemType = "TREEITEM";
	public static String rightOfKey = "toRightOf";
	public static String leftOfKey = "toLeftOf";
	public static String belowKey = "below";
	public static String aboveKey = "above";
	public static String alignTopKey = "alignTop";
	public static String alignBottomKey = "alignBottom";
	public static String alignLeftKey = "alignLeft";
	public static String alignRightKey = "alignRight";
	public static String alignVerticalCenterKey = "alignVerticalCenter";
	public static String alignHorizontalCenterKey = "alignHorizontalCenter";
	public static String alignParentLeftKey = "alignParentLeft";
	public static String alignParentRightKey = "alignParentRight";
	public static String alignParentTopKey = "alignParentTop";
	public static String alignParentBottomKey = "alignParentBottom";
	public static String centerHorizontalKey = "centerHorizontal";
	public static String centerVerticalKey = "centerVertical";
	public static String customKey = "custom";
	public static String wrapContentKey = "wrapContent";
	public static String percentKey = "percent";
	/**
	 * Property keys. applyProperty matches Id, Value, Enable, Visible, Bg Resource, CSS,
	 * Datasource Id and Datasource Seek; getPropertyValue matches the same keys except CSS, plus
	 * Datasource and the TableRow prefix. The margin keys double as PROPERTY names in XML, while
	 * the other XML names differ, such as "CSS Id" and "DataSourceId".
	 */
	public static String idKey = "Id";
	public static String valueKey = "Value";
	public static String focusKey = "Focus";
	public static String enableKey = "Enable";
	public static String visibleKey = "Visible";
	public static String activeKey = "Active";
	public static String positionXKey = "Position X";
	public static String positionYKey = "Position Y";
	public static String textKey = "Text";
	public static String paramKey = "Param";
	public static String headerKey = "Header";
	public static String datasourceKey = "Datasource";
	public static String tableRowKey = "TableRow";
	public static String resourceKey = "Resource";
	public static String resourceIdKey = "ResourceId";
	public static String bgResourceKey = "Bg Resource";
	public static String normalResourceKey = "Normal Resource";
	public static String selectedResourceKey = "Selected Resource";
	public static String normalResourceIdKey = "NormalResourceId";
	public static String selectedResourceIdKey = "SelectedResourceId";
	public static String dateKey = "Date";
	public static String delayKey = "Delay";
	public static String periodKey = "Period";
	public static String selectedTextKey = "Selected Text";
	public static String selectedDescriptionKey = "Selected Description";
	public static String selectedValueKey = "Selected Value";
	public static String selectedIndexKey = "Selected Index";
	public static String selectedTableRowKey = "Selected TableRow";
	public static String selectedIdKey = "Selected Id";
	public static String selectedDateKey = "Selected Date";
	public static String selectedDayKey = "Selected Day";
	public static String selectedMonthKey = "Selected Month";
	public static String selectedYearKey = "Selected Year";
	public static String selectedCoordinateKey = "Selected Coordinate";
	public static String mapTypeKey = "Map Type";
	public static String isCheckKey = "Is Check";
	public static String urlKey = "Url";
	public static String dataKey = "Data";
	public static String bgColorKey = "Bg Color";
	public static String horizontalAlignmentKey = "Horizontal alignment";
	public static String verticalAlignmentKey = "Vertical alignment";
	public static String textHorizontalAlignmentKey = "TextHorizontalAlignment";
	public static String textVerticalAlignmentKey = "TextVerticalAlignment";
	public static String contentHorizontalAlignmentKey = "Content Horizontal alignment";
	public static String contentVerticalAlignmentKey = "Content Vertical alignment";
	public static String cssKey = "CSS";
	public static String maskEnableKey = "Mask Enable";
	public static String thumbDirectionKey = "Thumb direction";
	public static String itemWidthKey = "Item Width";
	public static String itemHeightKey = "Item Height";
	public static String itemTextKey = "Item Text";
	public static String itemValueKey = "Item Value";
	public static String itemBgResourceKey = "Item Bg Resource";
	public static String maxWidthKey = "Max Width";
	public static String maxHeightKey = "Max Height";
	public static String useCameraKey = "Use Camera";
	public static String useGalleryKey = "Use Gallery";
	public static String cameraStringKey = "Camera String";
	public static String galleryStringKey = "Gallery String";
	public static String durationLimitKey = "Duration Limit";
	public static String adAndroidKey = "Ad Android";
	public static String scaleToFitKey = "ScaleToFit";
	public static String indicatorEnableKey = "Indicator Enable";
	public static String scrollBarVisibleKey = "ScrollBar Visible";
	public static String marginTopKey = "Margin Top";
	public static String marginBottomKey = "Margin Bottom";
	public static String marginLeftKey = "Margin Left";
	public static String marginRightKey = "Margin Right";
	public static String cellSpaceWidthKey = "Cell Space Width";
	public static String cellSpaceHeightKey = "Cell Space Height";
	public static String relativeLayoutIdKey = "RelativeLayout Id";
	public static String autoFitKey = "AutoFit";
	public static String fontSizeKey = "FontSize";
	public static String datasourceIdKey = "Datasource Id";
	public static String datasourceSeekKey = "Datasource Seek";
	public static String pagingKey = "Paging";
	public static String keepSelectionKey = "KeepSelection";
	public static String activePageIdKey = "ActivePageId";
	public static String stackSizeKey = "Stack Size";
	public static String cellCountKey = "Cell Count";
	public static String pagingSizeKey = "Paging Size";
	public static String pagingIndexKey = "Paging Index";
	public static String maxItemSizeKey = "Max Item Size";
	public static String zoomingEnableKey = "Zooming Enable";
	public static String orientationTypeKey = "OrientationType";
	public static String nameKey = "Name";
	public static String ownerFrameKey = "OwnerFrame";
	public static String isSelectedKey = "IsSelected";
	public static String groupNameKey = "GroupName";
	public static String centerCoordinateKey = "Center Coordinate";
	public static String centerLatitudeKey = "Center Latitude";
	public static String centerLongitudeKey = "Center Longitude";
	public static String coordinateKey = "Coordinate";
	public static String latitudeKey = "Latitude";
	public static String longitudeKey = "Longitude";
	public static String screenWidthKey = "Screen Width";
	public static String screenHeightKey = "Screen Height";
	public static String colorDepthKey = "Color Depth";
	public static String languageKey = "Language";
	public static String osVersionKey = "Os Version";
	public static String contentVersionKey = "Content Version";
	public static String deviceModelKey = "Device Model";
	public static String deviceIdKey = "Device Id";
	public static String flexcoderVersionKey = "Flexcoder Version";
	public static String deviceTokenKey = "Device Token";
	public static String projectIdKey = "Project Id";
	public static String companyIdKey = "Company Id";
	public static String osTypeKey = "Os Type";
	public static String modeKey = "Mode";
	public static String secondKey = "Second";
	public static String minuteKey = "Minute";
	public static String hourKey = "Hour";
	public static String dayKey = "Day";
	public static String weekKey = "Week";
	public static String monthKey = "Month";
	public static String yearKey = "Year";
	public static String dayOfWeekKey = "Day Of Week";
	public static String networkTypeKey = "NetworkType";
	public static String networkIsConnectedKey = "NetworkIsConnected";
	public static String networkStatusKey = "NetworkStatus";
	public static String networkExtraInfoKey = "NetworkExtraInfo";
	public static String currentPositionKey = "Current Position";
	public static String durationKey = "Duration";
	/**
	 * Position copied after each updateLayout. setSize resets both to 0 and leaves them at 0 even
	 * when it adds the parent offset to positionX and positionY.
	 */
	public int savedX;
	public int savedY;
	/**
	 * Written as the Type attribute, and tried as a style name by setCssId when the CSS id finds
	 * no style.
	 */
	public String typeName = "";
	/**
	 * Last computed size. computeWidth and computeHeight fall back to it when no rule applies, and
	 * wrapContent keeps it as it is.
	 */
	public int designHeight;
	public int designWidth;
	/**
	 * setValue never leaves value null. rawValue keeps the value as last set; when read from XML
	 * it holds the attribute unaltered.
	 */
	public String value = "";
	public String rawValue = "";
	/**
	 * Own background, made by setBackgroundId; null until a Bg Resource property or a Bg Resource
	 * Id element arrives.
	 */
	public ImageSource background;
	public Drawable backgroundDrawable;

	/**
	 * Row bound by setDataContext. getPropertyValue reads it for TableRow keys, and getTextColor
	 * reads it to fill placeholders.
	 */
	public DataRow dataContext;
	/**
	 * EventBinding objects, one per event name, created lazily by getOrCreateEvent.
	 */
	public Vector events;
	/**
	 * Written as the SubObjectMode attribute of OBJ.
	 */
	public String subObjectMode = "";

	/**
	 * Builds no rules and takes no id, so the layout and XML methods that use the rules must not
	 * run on an item made this way.
	 */
	public FlexItemView(Context context) {
		super(context);
		FlexItemView.appContext = context;
	}

	public FlexItemView(Context context, ItemInfo parentRef, int id) {
		super(context);
		FlexItemView.appContext = context;
		parent = parentRef;

		// -1 asks IdCounter for the next id in the item slot; a given id is registered in that
		// slot instead.
		if (id == -1) {
			viewId = IdCounter.instance.next(IdCounter.itemSlot);
		} else {
			viewId = id;
			IdCounter.instance.register(IdCounter.itemSlot, id);
		}

		// Each rule is given this item; false marks a horizontal rule and true a vertical one.
		xRule = new ConstraintRule(this, false);
		yRule = new ConstraintRule(this, true);
		widthRule = new ConstraintRule(this, false);
		heightRule = new ConstraintRule(this, true);

		// Without a parent, page stays null until findParentPage finds the frame.
		if (parent != null) {
			page = parent.page;
		}
	}

	/**
	 * The x and width rules are horizontal rules; the y and height rules are vertical ones.
	 */
	public final void setXRuleFromStrings(String type, String target, String value) {
		xRule.setHorizontal(type, target, value);
	}

	public final void setYRuleFromStrings(String type, String target, String value) {
		yRule.setVertical(type, target, value);
	}

	public final void setWidthRuleFromStrings(String type, String target, String value) {
		widthRule.setHorizontal(type, target, value);
	}

	public final void setHeightRuleFromStrings(String type, String target, String value) {
		heightRule.setVertical(type, target, value);
	}

	/**
	 * Returns false for keys this class does not handle, leaving the caller to try them elsewhere.
	 */
	public boolean applyProperty(String key, String value) {
		boolean foundKey = true;

		if (key.compareTo(idKey) == 0) {
			// Unlike the constructor, this does not register the id with IdCounter.
			viewId = Integer.parseInt(value);
		} else if (key.compareTo(valueKey) == 0) {
			setValue(value);
			// rawValue copies the value after null has become "", then showText redisplays it.
			rawValue = this.value;
			showText();
		} else if (key.compareTo(enableKey) == 0) {
			setEnabledState(Boolean.parseBoolean(value));
		} else if (key.compareTo(visibleKey) == 0) {
			setVisible(Boolean.parseBoolean(value));
		} else if (key.compareTo(bgResourceKey) == 0) {
			// parseSource needs an existing ImageSource, so one with cache id 0 is made first. The
			// background is then redrawn and the layout recomputed.
			if (background == null) {
				setBackgroundId(0);
			}

			background.parseSource(value);
			updateBackground();
			updateLayout();
		} else if (key.compareTo(cssKey) == 0) {
			setCssId(Integer.parseInt(value));
		} else if (key.compareTo(datasourceIdKey) == 0) {
			// Reinitializes only on a real change; setDataSourceIdIfChanged then also resets the
			// row to 0. Setting the same id twice keeps the current row and fires no load events.
			boolean idChanged = setDataSourceIdIfChanged(Integer.parseInt(value));

			if (idChanged) {
				initialize();
			}
		} else if (key.compareTo(datasourceSeekKey) == 0) {
			// The row is used as given; initialize then rebinds the row and fires the load events.
			selectedRow = Integer.parseInt(value);
			initialize();
		} else {
			foundKey = false;
		}

		return foundKey;
	}

	/**
	 * Tries the rule kinds in a fixed order and uses the first one set: custom, parent left,
	 * parent right, centering, then the sibling targets alignRight, alignLeft,
	 * alignHorizontalCenter, rightOf, leftOf and percent. A missing target, or no kind set, keeps
	 * positionX. The result is stored in positionX. Target chains must not loop, because each
	 * target is computed recursively.
	 */
	public final int computePositionX() {
		int calculatedX = 0;

		int adjustedMarginX = xRule.getHorizontalMargin();

		int parentOffset = 0;

		// The offset is the parent's stored x, or 0 without a parent.
		if (xRule.owner.parent != null) {
			parentOffset = xRule.owner.parent.getPositionX();
		}

		if (xRule.custom) {
			calculatedX = parentOffset + adjustedMarginX;
		} else if (xRule.alignParentLeft) {
			calculatedX = parentOffset + adjustedMarginX;
		} else if (xRule.alignParentRight) {
			// A parent offset of 10, layout width 320, own width 100 and margin 8 give 10 + (320 -
			// 100 - 8) = 222.
			calculatedX = parentOffset + (xRule.owner.getLayoutWidth() - xRule.owner.computeWidth() - adjustedMarginX);
		} else if (xRule.centerHorizontal) {
			// With the same numbers, 10 + ((320 - 100) / 2 + 8) = 128; the margin shifts the item
			// right of the centered spot.
			calculatedX = parentOffset + (((xRule.owner.getLayoutWidth() - xRule.owner.computeWidth()) / 2) + adjustedMarginX);
		} else if (xRule.alignRightTarget != -1) {
			FlexItemView targetObject = xRule.owner.parent.findChildById(xRule.alignRightTarget);

			if (targetObject != null) {
				// The right edges meet: a target at 40 with width 200, own width 100 and margin 8
				// give 40 + 200 - 100 - 8 = 132.
				calculatedX = targetObject.computePositionX() + targetObject.computeWidth() - xRule.owner.computeWidth() - adjustedMarginX;
			} else {
				calculatedX = xRule.owner.getPositionX();
			}
		} else if (xRule.alignLeftTarget != -1) {
			FlexItemView targetObject = xRule.owner.parent.findChildById(xRule.alignLeftTarget);

			if (targetObject != null) {
				calculatedX = targetObject.computePositionX() + adjustedMarginX;
			} else {
				calculatedX = xRule.owner.getPositionX();
			}
		} else if (xRule.alignHorizontalCenterTarget != -1) {
			FlexItemView targetObject = xRule.owner.parent.findChildById(xRule.alignHorizontalCenterTarget);

			if (targetObject != null) {
				// A target at 40 with width 200 and own width 100 give 40 + 50 = 90 with no
				// margin; a margin moves the item left.
				calculatedX = targetObject.computePositionX() + ((targetObject.computeWidth() - xRule.owner.computeWidth()) / 2) - adjustedMarginX;
			} else {
				calculatedX = xRule.owner.getPositionX();
			}
		} else if (xRule.rightOfTarget != -1) {
			FlexItemView targetObject = xRule.owner.parent.findChildById(xRule.rightOfTarget);

			if (targetObject != null) {
				targetObject.computePositionX();
				targetObject.computeWidth();
				// The item starts after the target's right edge plus the margin: 40 + 200 + 8 =
				// 248.
				calculatedX = targetObject.computePositionX() + targetObject.computeWidth() + adjustedMarginX;
			} else {
				calculatedX = xRule.owner.getPositionX();
			}
		} else if (xRule.leftOfTarget != -1) {
			FlexItemView targetObject = xRule.owner.parent.findChildById(xRule.leftOfTarget);

			if (targetObject != null) {
				// A target at 300, own width 100 and margin 8 give 300 - 100 - 8 = 192.
				calculatedX = targetObject.computePositionX() - xRule.owner.computeWidth() - adjustedMarginX;
			} else {
				calculatedX = xRule.owner.getPositionX();
			}
		} else if (xRule.percentTarget != -1) {
			FlexItemView targetObject = xRule.owner.parent.findChildById(xRule.percentTarget);

			if (targetObject != null) {
				// A percentage of the target's width or height, with no parent offset or margin
				// added: 25 percent of width 200 gives 50. Any other objectProperty keeps
				// positionX.
				if (xRule.objectProperty.compareTo("Width") == 0) {
					calculatedX = targetObject.computeWidth() * xRule.percentValue / 100;
				} else if (xRule.objectProperty.compareTo("Height") == 0) {
					calculatedX = targetObject.computeHeight() * xRule.percentValue / 100;
				} else {
					calculatedX = xRule.owner.getPositionX();
				}
			} else {
				calculatedX = xRule.owner.getPositionX();
			}
		} else {
			calculatedX = xRule.owner.getPositionX();
		}

		positionX = calculatedX;

		return calculatedX;
	}

	/**
	 * Same scheme as computePositionX on the vertical axis. Here the margin comes from getVerticalMargin,
	 * and the parent offset is read from the parent's positionY field.
	 */
	public final int computePositionY() {
		int calculatedY = 0;

		int adjustedMarginY = yRule.getVerticalMargin();

		int parentOffset = 0;

		if (yRule.owner.parent != null) {
			parentOffset = yRule.owner.parent.positionY;
		}

		if (yRule.custom) {
			calculatedY = parentOffset + adjustedMarginY;
		} else if (yRule.alignParentTop) {
			calculatedY = parentOffset + adjustedMarginY;
		} else if (yRule.alignParentBottom) {
			// A parent offset of 0, layout height 480, own height 60 and margin 10 give 480 - 60 -
			// 10 = 410.
			calculatedY = parentOffset + (yRule.owner.getLayoutHeight() - yRule.owner.computeHeight() - adjustedMarginY);
		} else if (yRule.centerVertical) {
			yRule.owner.getLayoutHeight();
			yRule.owner.computeHeight();
			calculatedY = parentOffset + ((yRule.owner.getLayoutHeight() - yRule.owner.computeHeight()) / 2 + adjustedMarginY);
		} else if (yRule.alignBottomTarget != -1) {
			FlexItemView referencedObject = yRule.owner.parent.findChildById(yRule.alignBottomTarget);

			if (referencedObject != null) {
				calculatedY = referencedObject.computePositionY() + referencedObject.computeHeight() - yRule.owner.computeHeight() - adjustedMarginY;
			} else {
				calculatedY = yRule.owner.positionY;
			}
		} else if (yRule.alignTopTarget != -1) {
			FlexItemView referencedObject = yRule.owner.parent.findChildById(yRule.alignTopTarget);

			if (referencedObject != null) {
				// Unlike alignLeft on the x axis, the margin is subtracted here: a target top of
				// 50 and margin 5 give 45.
				calculatedY = referencedObject.computePositionY() - adjustedMarginY;
			} else {
				calculatedY = yRule.owner.positionY;
			}
		} else if (yRule.alignVerticalCenterTarget != -1) {
			FlexItemView referencedObject = yRule.owner.parent.findChildById(yRule.alignVerticalCenterTarget);

			if (referencedObject != null) {
				// A target top of 100, target height 80 and own height 40 give 100 + 20 = 120,
				// less the margin.
				calculatedY = referencedObject.computePositionY() + (referencedObject.computeHeight() - yRule.owner.computeHeight()) / 2 - adjustedMarginY;

			} else {
				calculatedY = yRule.owner.positionY;
			}
		} else if (yRule.belowTarget != -1) {
			FlexItemView referencedObject = yRule.owner.parent.findChildById(yRule.belowTarget);

			if (referencedObject != null) {
				// A target top of 100, target height 80 and margin 6 give 186.
				calculatedY = referencedObject.computePositionY() + referencedObject.computeHeight() + adjustedMarginY;
			} else {
				calculatedY = yRule.owner.positionY;
			}
		} else if (yRule.aboveTarget != -1) {
			FlexItemView referencedObject = yRule.owner.parent.findChildById(yRule.aboveTarget);

			if (referencedObject != null) {
				// A target top of 100, own height 40 and margin 6 give 54.
				calculatedY = referencedObject.computePositionY() - yRule.owner.computeHeight() - adjustedMarginY;
			} else {
				calculatedY = yRule.owner.positionY;
			}
		} else if (yRule.percentTarget != -1) {
			FlexItemView referencedObject = yRule.owner.parent.findChildById(yRule.percentTarget);

			if (referencedObject != null) {
				if (yRule.objectProperty.compareTo("Width") == 0) {
					calculatedY = referencedObject.computeWidth() * yRule.percentValue / 100;
				} else if (yRule.objectProperty.compareTo("Height") == 0) {
					calculatedY = referencedObject.computeHeight() * yRule.percentValue / 100;
				} else {
					calculatedY = yRule.owner.positionY;
				}
			} else {
				calculatedY = yRule.owner.positionY;
			}
		} else {
			calculatedY = yRule.owner.positionY;
		}

		positionY = calculatedY;

		return calculatedY;
	}

	/**
	 * Each branch yields an absolute right edge, and the owner's positionX is subtracted at the
	 * end, so positionX must be current first, as updateLayout ensures. -1 means no rule applied
	 * or the target was missing, and designWidth then stays as it was. The result is stored in
	 * designWidth.
	 */
	public final int computeWidth() {
		int calculatedWidth = -1;
		int adjustedMarginWidth = widthRule.getHorizontalMargin();

		int parentOffset = 0;

		if (widthRule.owner.parent != null) {
			parentOffset = widthRule.owner.parent.positionX;
		}

		if (widthRule.custom) {
			// A parent offset of 10, margin 100 and positionX 30 give 140, and 140 - 30 = 110
			// after the final step, so a custom width equals parent offset plus margin.
			calculatedWidth = parentOffset + adjustedMarginWidth + widthRule.owner.positionX;
		} else if (widthRule.wrapContent) {
			// designWidth + positionX - positionX, so wrapContent leaves the stored width as it
			// is.
			calculatedWidth = widthRule.owner.getDesignWidth() + widthRule.owner.positionX;
		} else if (widthRule.alignParentLeft) {
			calculatedWidth = parentOffset + adjustedMarginWidth + widthRule.owner.positionX;
		} else if (widthRule.alignParentRight) {
			// Stretches to the page's right side, less the margin: offset 10, layout width 320,
			// margin 8 and positionX 30 give 322 - 30 = 292.
			calculatedWidth = parentOffset + (widthRule.owner.getLayoutWidth() - adjustedMarginWidth);
		} else if (widthRule.centerHorizontal) {
			calculatedWidth = parentOffset + (adjustedMarginWidth + widthRule.owner.getLayoutWidth() / 2);
		} else if (widthRule.alignRightTarget != -1) {
			FlexItemView referencedObject = widthRule.owner.parent.findChildById(widthRule.alignRightTarget);

			if (referencedObject != null) {
				// Ends at the target's right edge, less the margin: a target at 40 with width 200,
				// margin 8 and own x 100 give 232 - 100 = 132.
				calculatedWidth = referencedObject.computePositionX() + referencedObject.computeWidth() - adjustedMarginWidth;
			}
		} else if (widthRule.alignLeftTarget != -1) {
			FlexItemView referencedObject = widthRule.owner.parent.findChildById(widthRule.alignLeftTarget);

			if (referencedObject != null) {
				calculatedWidth = referencedObject.computePositionX() + adjustedMarginWidth;
			}
		} else if (widthRule.alignHorizontalCenterTarget != -1) {
			FlexItemView referencedObject = widthRule.owner.parent.findChildById(widthRule.alignHorizontalCenterTarget);

			if (referencedObject != null) {
				calculatedWidth = referencedObject.computePositionX() + referencedObject.computeWidth() / 2 - adjustedMarginWidth;
			}
		} else if (widthRule.rightOfTarget != -1) {
			FlexItemView referencedObject = widthRule.owner.parent.findChildById(widthRule.rightOfTarget);

			if (referencedObject != null) {
				calculatedWidth = referencedObject.computePositionX() + referencedObject.computeWidth() + adjustedMarginWidth;
			}
		} else if (widthRule.leftOfTarget != -1) {
			FlexItemView referencedObject = widthRule.owner.parent.findChildById(widthRule.leftOfTarget);

			if (referencedObject != null) {
				calculatedWidth = referencedObject.computePositionX() - adjustedMarginWidth;
			}
		} else if (widthRule.percentTarget != -1) {
			FlexItemView referencedObject = widthRule.owner.parent.findChildById(widthRule.percentTarget);

			if (referencedObject != null) {
				if (widthRule.objectProperty.compareTo("Width") == 0) {
					// A target width of 200 at 50 percent with margin 4 gives 100 + positionX - 4,
					// so after positionX is subtracted the width is 96.
					calculatedWidth = referencedObject.computeWidth() * widthRule.percentValue / 100 + widthRule.owner.positionX - adjustedMarginWidth;
				} else if (widthRule.objectProperty.compareTo("Height") == 0) {
					calculatedWidth = referencedObject.computeHeight() * widthRule.percentValue / 100 + widthRule.owner.positionX - adjustedMarginWidth;
				}
			}
		}

		if (calculatedWidth != -1) {
			calculatedWidth = calculatedWidth - widthRule.owner.positionX;
		} else {
			calculatedWidth = widthRule.owner.designWidth;
		}

		designWidth = calculatedWidth;

		return calculatedWidth;
	}

	/**
	 * Vertical twin of computeWidth: branches give an absolute bottom edge, positionY is
	 * subtracted, and -1 keeps designHeight. Example alignBottom: a target top of 20 and height
	 * 200, margin 10 and own top 50 give 20 + 200 - 10 - 50 = 160.
	 */
	public final int computeHeight() {
		int calculatedHeight = -1;

		int adjustedMarginHeight = heightRule.getVerticalMargin();

		int parentOffset = 0;

		if (heightRule.owner.parent != null) {
			parentOffset = heightRule.owner.parent.positionY;
		}

		if (heightRule.custom) {
			calculatedHeight = parentOffset + adjustedMarginHeight + heightRule.owner.positionY;
		} else if (heightRule.wrapContent) {
			calculatedHeight = heightRule.owner.getDesignHeight() + heightRule.owner.positionY;
	    } else if (heightRule.alignParentTop) {
			calculatedHeight = parentOffset + adjustedMarginHeight + heightRule.owner.positionY;
		} else if (heightRule.alignParentBottom) {
			calculatedHeight = parentOffset + (heightRule.owner.getLayoutHeight() - adjustedMarginHeight);
		} else if (heightRule.centerVertical) {
			calculatedHeight = parentOffset + (adjustedMarginHeight + heightRule.owner.getLayoutHeight() / 2);
		} else if (heightRule.alignBottomTarget != -1) {
			FlexItemView referencedObject = heightRule.owner.parent.findChildById(heightRule.alignBottomTarget);

			if (referencedObject != null) {
				calculatedHeight = referencedObject.computePositionY() + referencedObject.computeHeight() - adjustedMarginHeight;
			}
		} else if (heightRule.alignTopTarget != -1) {
			FlexItemView referencedObject = heightRule.owner.parent.findChildById(heightRule.alignTopTarget);

			if (referencedObject != null) {
				calculatedHeight = referencedObject.computePositionY() - adjustedMarginHeight;
			}
		} else if (heightRule.alignVerticalCenterTarget != -1) {
			FlexItemView referencedObject = heightRule.owner.parent.findChildById(heightRule.alignVerticalCenterTarget);

			if (referencedObject != null) {
				calculatedHeight = referencedObject.computePositionY() + referencedObject.computeHeight() / 2 - adjustedMarginHeight;
			}
		} else if (heightRule.belowTarget != -1) {
			FlexItemView referencedObject = heightRule.owner.parent.findChildById(heightRule.belowTarget);

			if (referencedObject != null) {
				calculatedHeight = referencedObject.computePositionY() + referencedObject.computeHeight() + adjustedMarginHeight;
			}
		} else if (heightRule.aboveTarget != -1) {
			FlexItemView referencedObject = heightRule.owner.parent.findChildById(heightRule.aboveTarget);

			if (referencedObject != null) {
				calculatedHeight = referencedObject.computePositionY() - adjustedMarginHeight;
			}
		} else if (heightRule.percentTarget != -1) {
			FlexItemView referencedObject = heightRule.owner.parent.findChildById(heightRule.percentTarget);

			if (referencedObject != null) {
				if (heightRule.objectProperty.compareTo("Width") == 0) {
					calculatedHeight = referencedObject.computeWidth() * heightRule.percentValue / 100 + heightRule.owner.positionY - adjustedMarginHeight;
				} else if (heightRule.objectProperty.compareTo("Height") == 0) {
					calculatedHeight = referencedObject.computeHeight() * heightRule.percentValue / 100 + heightRule.owner.positionY - adjustedMarginHeight;
				}
			}
		}

		if (calculatedHeight != -1) {
			calculatedHeight = calculatedHeight - heightRule.owner.positionY;
		} else {
			calculatedHeight = heightRule.owner.designHeight;
		}

		designHeight = calculatedHeight;

		return calculatedHeight;
	}

	/**
	 * The null checks cover items made with the one-argument constructor, which have no rules.
	 */
	public void resetPositionRules() {
		if (xRule != null) {
			xRule.remapObjectIds();
		}

		if (yRule != null) {
			yRule.remapObjectIds();
		}

		if (widthRule != null) {
			widthRule.remapObjectIds();
		}

		if (heightRule != null) {
			heightRule.remapObjectIds();
		}
	}

	/**
	 * Adds up, frame by frame along the page chain, each frame's x relative to its own parent. A
	 * frame at x 60 whose parent sits at 10 adds 50, plus that frame's own offset. The result is 0
	 * with no frame or when the item is its own frame. Each step recomputes the frame's positionX.
	 */
	public final int computeParentOffsetX() {
		int offsetX = 0;
		RelativeLayoutItem parentFrame = findParentPage();

		if (parentFrame != null && parentFrame != this) {
			offsetX = parentFrame.computePositionX() - parentFrame.parent.positionX + parentFrame.computeParentOffsetX();
		}

		return offsetX;
	}

	/**
	 * Vertical twin of computeParentOffsetX.
	 */
	public final int computeParentOffsetY() {
		int offsetY = 0;
		RelativeLayoutItem parentFrame = findParentPage();

		if (parentFrame != null && parentFrame != this) {
			offsetY = parentFrame.computePositionY() - parentFrame.parent.positionY + parentFrame.computeParentOffsetY();
		}

		return offsetY;
	}

	/**
	 * Looks the frame up among the parent's children by parentFrameId and caches it in page. A
	 * missing parent, an unknown id or a child that is not a RelativeLayoutItem leaves page unchanged,
	 * because the exception is swallowed.
	 */
	public final RelativeLayoutItem findParentPage() {
		try {
			RelativeLayoutItem parentItem = (RelativeLayoutItem) this.parent.findChildById(this.parentFrameId);

			if (parentItem != null) {
				page = parentItem;
			}
		} catch (Exception e) {
		}

		return page;
	}

	/**
	 * A value containing "=" is first tried as a row lookup through findRow; otherwise, or when
	 * that finds nothing, the row at selectedRow is bound. Any exception leaves the data context
	 * as it was. The layout is recomputed in every case, with or without a data source.
	 */
	public void refreshFromDataSource() {
		if (dataSource != null) {
			DataRow rowRef = null;

			try {
				if (value != null && value.contains("=")) {
					rowRef = dataSource.findRow(value);
				}

				if (rowRef == null) {
					rowRef = dataSource.getRow(selectedRow);
				}

				setDataContext(rowRef);
			} catch (Exception ex) {
			}
		}

		updateLayout();
	}

	/**
	 * Clamps at the last row, as lastRow does. Reloads the data source by id on every call.
	 */
	public final void nextRow() {
		// With three rows, selectedRow 2 goes to 3 and is clamped back to 2; with no rows it
		// becomes 0.
		selectedRow++;
		int rowCount = loadDataSource().getResult().getRowCount();

		if (selectedRow >= rowCount) {
			selectedRow = Math.max(rowCount - 1, 0);
		}
	}

	public final void previousRow() {
		// Stops at 0 and does not load the data source.
		selectedRow--;

		if (selectedRow < 0) {
			selectedRow = 0;
		}
	}

	public final void resetRow() {
		selectedRow = 0;
	}

	public final void lastRow() {
		// Five rows give 4; no rows give -1, which is raised to 0.
		int rowCount = loadDataSource().getResult().getRowCount();
		selectedRow = rowCount - 1;

		if (selectedRow >= rowCount) {
			selectedRow = rowCount - 1;
		} else if (selectedRow < 0) {
			selectedRow = 0;
		}
	}

	/**
	 * Looks the source up again on every call and replaces the field, null if the id is unknown.
	 * nextRow, lastRow and setRowIndexFromString need a source registered under dataSourceId,
	 * since they read its result directly.
	 */
	public final DataSource loadDataSource() {
		dataSource = DataSourceRegistry.instance.findById(dataSourceId);

		return dataSource;
	}

	public final void setRowIndexFromString(String rowValue) {
		// Non-numeric text keeps the current row, which is then clamped. With five rows, "7" gives
		// 4 and "-2" gives 0; with no rows, an index of 0 or more gives -1.
		try {
			selectedRow = Integer.parseInt(rowValue);
		} catch (Exception ex) {
		}
		int rowCount = loadDataSource().getResult().getRowCount();

		if (selectedRow >= rowCount) {
			selectedRow = rowCount - 1;
		} else if (selectedRow < 0) {
			selectedRow = 0;
		}
	}

	/**
	 * Stores the id and reloads the source; the row is not reset here.
	 */
	public final void setDataSourceId(int dataSourceId) {
		this.dataSourceId = dataSourceId;
		loadDataSource();
	}

	/**
	 * Returns whether the id differed; only then is the source reloaded and the row reset to 0.
	 */
	public boolean setDataSourceIdIfChanged(int newDataSourceId) {
		boolean idChanged = false;

		if (dataSourceId != newDataSourceId) {
			this.setDataSourceId(newDataSourceId);
			selectedRow = 0;
			idChanged = true;
		}

		return idChanged;
	}

	/**
	 * Returns null for unknown keys, and for Datasource, Bg Resource or TableRow when no source,
	 * background or row is set.
	 */
	public String getPropertyValue(String key) {
		String foundValue = null;

		if (key.compareTo(idKey) == 0) {
			foundValue = "" + this.getId();
		} else if (key.compareTo(valueKey) == 0) {
			foundValue = getValueOrEmpty();
		} else if (key.compareTo(enableKey) == 0) {
			foundValue = "" + enabled;
		} else if (key.compareTo(visibleKey) == 0) {
			foundValue = "" + visible;
		} else if (key.compareTo(datasourceKey) == 0) {
			if (dataSource != null) {
				foundValue = dataSource.getXml();
			}
		} else if (key.compareTo(bgResourceKey) == 0) {
			if (background != null) {
				foundValue = background.serialize();
			}
		} else if (key.startsWith(tableRowKey)) {
			if (dataContext != null) {
				String[] terms = StringUtils.split(key, '|');

				if (terms.length == 2) {
					foundValue = dataContext.getFieldByName(terms[1]);
				}
			}
		} else if (key.compareTo(datasourceIdKey) == 0) {
			foundValue = "" + dataSourceId;
		} else if (key.compareTo(datasourceSeekKey) == 0) {
			foundValue = "" + selectedRow;
		}

		return foundValue;
	}

	/**
	 * Differs from getPropertyValue only for Bg Resource, which gives the cached image name
	 * instead of the serialized source.
	 */
	public String getPropertyWithResource(String key) {
		String foundValue = null;

		if (key.compareTo(bgResourceKey) == 0) {
			if (background != null) {
				foundValue = background.getCachedName();
			}
		} else {
			foundValue = getPropertyValue(key);
		}

		return foundValue;
	}

	/**
	 * Handles the children in document order. updateLayout runs before each PROPERTIES block is
	 * applied, so that layout pass uses the state from before the block. EVENTS go to readEvents
	 * and SUBOBJECTS go to the readSubObjects hook.
	 */
	public void readObjectNode(Node objectNode) {
		NodeList childNodes = objectNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node currentChild = childNodes.item(i);

			if (currentChild.getNodeName().compareTo("PROPERTIES") == 0) {
				updateLayout();
				applyPropertyNode(currentChild);
			} else if (currentChild.getNodeName().compareTo("EVENTS") == 0) {
				readEvents(currentChild);
			} else if (currentChild.getNodeName().compareTo("SUBOBJECTS") == 0) {
				readSubObjects(currentChild);
			}
		}
	}

	/**
	 * Reads the four rules from POSITIONX, POSITIONY, WIDTH and HEIGHT under POSITION, the names
	 * writeObjectXml writes. SUBOBJECTS go to the readSubObjectsDeferred hook, and other children
	 * are ignored.
	 */
	public final void readPositionNode(Node objectNode) {
		NodeList childNodes = objectNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node currentChild = childNodes.item(i);

			if (currentChild.getNodeName().compareTo("POSITION") == 0) {
				NodeList positionNodes = currentChild.getChildNodes();

				for (int j = 0; j < positionNodes.getLength(); j++) {
					Node positionNode = positionNodes.item(j);
					String positionName = positionNode.getNodeName();

					if (positionName.compareTo("POSITIONX") == 0) {
						xRule.fromXml(positionNode);
					} else if (positionName.compareTo("POSITIONY") == 0) {
						yRule.fromXml(positionNode);
					} else if (positionName.compareTo("WIDTH") == 0) {
						widthRule.fromXml(positionNode);
					} else if (positionName.compareTo("HEIGHT") == 0) {
						heightRule.fromXml(positionNode);
					}
				}
			} else if (currentChild.getNodeName().compareTo("SUBOBJECTS") == 0) {
				readSubObjectsDeferred(currentChild);
			}
		}
	}

	public void applyPropertyNode(Node propertyNode) {
		if (propertyNode.getNodeName().compareTo("PROPERTIES") == 0) {
			// an item without a PROPERTY loop of its own is handed the whole block by readObjectNode
			readProperties(propertyNode);
		} else if (propertyNode.getNodeName().compareTo("PROPERTY") == 0) {
			// Name and Value attributes are required; a PROPERTY missing either throws
			// NullPointerException on getNodeValue.
			Node nameNode = propertyNode.getAttributes().getNamedItem("Name");

			String nodeName = nameNode.getNodeValue();

			Node valueNode = propertyNode.getAttributes().getNamedItem("Value");

			String nodeValue = valueNode.getNodeValue();

			// Unknown names are ignored. The names handled here are the ones writePropertiesXml
			// writes, except Id, which has no branch, so reading back leaves viewId as it is.
			if (nodeName.compareTo("Bg Resource Id") == 0) {
				// setBackgroundId makes sure background exists before fromXml reads the rest of
				// the node.
				this.setBackgroundId(Integer.parseInt(nodeValue));
				background.fromXml(propertyNode);
			} else if (nodeName.compareTo("Value") == 0) {
				setValue(nodeValue);

				// rawValue takes the attribute unaltered. Unlike applyProperty, no showText runs
				// here.
				rawValue = nodeValue;
			} else if (nodeName.compareTo("CSS Id") == 0) {
				setCssId(Integer.parseInt(nodeValue));
			} else if (nodeName.compareTo("Visible") == 0) {
				setVisible(Boolean.parseBoolean(nodeValue));
			} else if (nodeName.compareTo("Enable") == 0) {
				setEnabledState(Boolean.parseBoolean(nodeValue));
			} else if (nodeName.compareTo("DataSourceId") == 0) {
				setDataSourceId(Integer.parseInt(nodeValue));
			} else if (nodeName.compareTo("TextColor") == 0) {
				textColor = nodeValue;
			} else if (nodeName.compareTo(marginTopKey) == 0) {
				marginTop = nodeValue;
			} else if (nodeName.compareTo(marginBottomKey) == 0) {
				marginBottom = nodeValue;
			} else if (nodeName.compareTo(marginLeftKey) == 0) {
				marginLeft = nodeValue;
			} else if (nodeName.compareTo(marginRightKey) == 0) {
				marginRight = nodeValue;
			}
		}
	}

	/**
	 * The PROPERTY loop of the items with properties of their own: each PROPERTY child of a
	 * PROPERTIES node goes to readProperty with its Name and Value.
	 */
	final void readProperties(Node node) {
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node p = list.item(i);

			if (p.getNodeName().compareTo("PROPERTY") == 0) {
				readProperty(p.getAttributes().getNamedItem("Name").getNodeValue(),
						p.getAttributes().getNamedItem("Value").getNodeValue(), p);
			}
		}
	}

	/**
	 * Hook of readProperties; an item hands the names it does not know to super.applyPropertyNode.
	 * An item with no hook of its own applies each PROPERTY here.
	 */
	void readProperty(String name, String value, Node propertyNode) {
		// The PROPERTY node itself reaches the PROPERTY branch of applyPropertyNode, so
		// readProperties is not entered again.
		applyPropertyNode(propertyNode);
	}

	/**
	 * Repeated EVENT elements of one type go to the same binding, because getOrCreateEvent returns
	 * the stored one. The null check never fails, since that method creates a binding when none
	 * exists.
	 */
	public final void readEvents(Node eventsNode) {
		NodeList eventList = eventsNode.getChildNodes();

		for (int i = 0; i < eventList.getLength(); i++) {
			Node eventNode = eventList.item(i);

			if (eventNode.getNodeName().compareTo("EVENT") == 0) {
				Node typeNode = eventNode.getAttributes().getNamedItem("Type");

				String eventTypeName = typeNode.getNodeValue();
				EventBinding eventObj = getOrCreateEvent(eventTypeName);

				if (eventObj != null) {
					eventObj.loadActions(eventNode);
				}
			}
		}
	}

	/**
	 * Both hooks are empty here, so SUBOBJECTS handed on by readPositionNode and readObjectNode
	 * are ignored unless a subclass reads them.
	 */
	public void readSubObjectsDeferred(Node subObjectsNode) {
	}

	public void readSubObjects(Node subObjectsNode) {
	}

	/**
	 * Writes the OBJ element with its identity attributes and the four rules under POSITION, and
	 * returns it so the caller can add more. RelativeLayoutId is the enclosing page's viewId, or
	 * -1 without a page; findParentPage refreshes page first.
	 */
	public Element writeObjectXml(Document documentRef, Element parentElement) {
		Element objectElement = documentRef.createElement("OBJ");
		objectElement.setAttribute("Id", "" + this.getId());
		objectElement.setAttribute("Name", "" + toString());
		objectElement.setAttribute("SubObjectMode", subObjectMode);
		objectElement.setAttribute("Type", "" + typeName);
		page = findParentPage();

		if (page != null) {
			objectElement.setAttribute("RelativeLayoutId", "" + page.viewId);
		} else {
			objectElement.setAttribute("RelativeLayoutId", "-1");
		}

		parentElement.appendChild(objectElement);
		Element positionElement = documentRef.createElement("POSITION");
		objectElement.appendChild(positionElement);
		Element xElement = documentRef.createElement("POSITIONX");
		xRule.toXml(xElement);
		positionElement.appendChild(xElement);
		Element yElement = documentRef.createElement("POSITIONY");
		yRule.toXml(yElement);
		positionElement.appendChild(yElement);
		Element widthElement = documentRef.createElement("WIDTH");
		widthRule.toXml(widthElement);
		positionElement.appendChild(widthElement);
		Element heightElement = documentRef.createElement("HEIGHT");
		heightRule.toXml(heightElement);
		positionElement.appendChild(heightElement);

		return objectElement;
	}

	/**
	 * Writes an OBJ element with Id and Value attributes, plus a PROPERTIES child from
	 * writePropertiesXml.
	 */
	public Element writeValueXml(Document documentRef, Element parentElement) {
		Element objectElement = documentRef.createElement("OBJ");
		objectElement.setAttribute("Id", "" + this.getId());
		objectElement.setAttribute("Value", "" + getValueOrEmpty());
		parentElement.appendChild(objectElement);
		writePropertiesXml(documentRef, objectElement);

		return objectElement;
	}

	/**
	 * Always writes Bg Resource Id (0 without a background), Value, Id, CSS Id, Visible, Enable
	 * and DataSourceId. TextColor is written only when non-empty and each margin only when not
	 * "0", so absent margins read back as their defaults.
	 */
	public Element writePropertiesXml(Document documentRef, Element parentElement) {
		Element propertiesElement = documentRef.createElement("PROPERTIES");
		parentElement.appendChild(propertiesElement);

		int resourceId = 0;

		if (background != null) {
			resourceId = background.cacheId;
		}

		Element resourceProperty = documentRef.createElement("PROPERTY");
		resourceProperty.setAttribute("Name", "Bg Resource Id");
		resourceProperty.setAttribute("Value", "" + resourceId);

		if (background != null) {
			// background.toXml writes into the same PROPERTY element that applyPropertyNode later
			// passes to background.fromXml.
			background.toXml(resourceProperty);
		}

		propertiesElement.appendChild(resourceProperty);
		Element valueProperty = documentRef.createElement("PROPERTY");
		valueProperty.setAttribute("Name", "Value");
		valueProperty.setAttribute("Value", value);
		propertiesElement.appendChild(valueProperty);
		Element idProperty = documentRef.createElement("PROPERTY");
		idProperty.setAttribute("Name", "Id");
		idProperty.setAttribute("Value", "" + this.getId());
		propertiesElement.appendChild(idProperty);
		Element cssProperty = documentRef.createElement("PROPERTY");
		cssProperty.setAttribute("Name", "CSS Id");
		cssProperty.setAttribute("Value", "" + cssId);
		propertiesElement.appendChild(cssProperty);
		Element visibleProperty = documentRef.createElement("PROPERTY");
		visibleProperty.setAttribute("Name", "Visible");
		visibleProperty.setAttribute("Value", "" + visible);
		propertiesElement.appendChild(visibleProperty);
		Element enableProperty = documentRef.createElement("PROPERTY");
		enableProperty.setAttribute("Name", "Enable");
		enableProperty.setAttribute("Value", "" + enabled);
		propertiesElement.appendChild(enableProperty);
		Element datasourceProperty = documentRef.createElement("PROPERTY");
		datasourceProperty.setAttribute("Name", "DataSourceId");
		datasourceProperty.setAttribute("Value", "" + dataSourceId);
		propertiesElement.appendChild(datasourceProperty);

		if (textColor != null && textColor.compareTo("") != 0) {
			Element colorProperty = documentRef.createElement("PROPERTY");
			colorProperty.setAttribute("Name", "TextColor");
			colorProperty.setAttribute("Value", textColor);
			propertiesElement.appendChild(colorProperty);
		}

		if (marginTop.compareTo("0") != 0) {
			Element marginTopProperty = documentRef.createElement("PROPERTY");
			marginTopProperty.setAttribute("Name", FlexItemView.marginTopKey);
			marginTopProperty.setAttribute("Value", marginTop);
			propertiesElement.appendChild(marginTopProperty);
		}

		if (marginBottom.compareTo("0") != 0) {
			Element marginBottomProperty = documentRef.createElement("PROPERTY");
			marginBottomProperty.setAttribute("Name", FlexItemView.marginBottomKey);
			marginBottomProperty.setAttribute("Value", marginBottom);
			propertiesElement.appendChild(marginBottomProperty);
		}
		if (marginLeft.compareTo("0") != 0) {
			Element marginLeftProperty = documentRef.createElement("PROPERTY");
			marginLeftProperty.setAttribute("Name", FlexItemView.marginLeftKey);
			marginLeftProperty.setAttribute("Value", marginLeft);
			propertiesElement.appendChild(marginLeftProperty);
		}
		if (marginRight.compareTo("0") != 0) {
			Element marginRightProperty = documentRef.createElement("PROPERTY");
			marginRightProperty.setAttribute("Name", FlexItemView.marginRightKey);
			marginRightProperty.setAttribute("Value", marginRight);
			propertiesElement.appendChild(marginRightProperty);
		}

		return propertiesElement;
	}

	/**
	 * Order matters: the load-begin event fires before the row is bound, and the load event fires
	 * after the row and background are in place. showText runs last so it sees both.
	 */
	public void initialize() {
		fireEvent(EventBinding.onLoadBeginEvent);
		refreshFromDataSource();
		updateBackground();
		fireEvent(EventBinding.onLoadEvent);
		showText();
	}

	/**
	 * Hook run once the item is loaded, on each data context and on each Value set: the items
	 * showing a text show it here, "[field]" placeholders filled from the bound row.
	 */
	void showText() {
	}

	/**
	 * With the parent at (10, 20), the position becomes (10, 20) while savedX and savedY stay 0.
	 */
	public void setSize(int width, int height) {
		designWidth = width;
		designHeight = height;
		positionX = 0;
		positionY = 0;
		savedX = positionX;
		savedY = positionY;

		if (parent != null) {
			positionX = positionX + parent.positionX;
			positionY = positionY + parent.positionY;
		}
	}

	/**
	 * A null row keeps the previous context but still redisplays; a new row also redraws the
	 * background.
	 */
	public void setDataContext(DataRow row) {
		if (row != null) {
			this.dataContext = row;
			updateBackground();
		}

		showText();
	}

	public DataRow getDataContext() {
		return dataContext;
	}

	/**
	 * The flag changes at once on the calling thread. The view update is posted to the UI thread
	 * through DynamicActivity.instance each time, whether or not the flag changed. Returns whether
	 * the flag changed.
	 */
	public boolean setVisible(boolean visible) {
		boolean changed = this.visible != visible;
		this.visible = visible;
		DynamicActivity.instance.runOnUiThread(new VisibilityUpdater(this));

		return changed;
	}

	/**
	 * An event type with no binding gets an empty one added to events before firing.
	 */
	public void fireEvent(String eventTypeName) {
		EventBinding eventObj = getOrCreateEvent(eventTypeName);

		if (eventObj != null) {
			eventObj.fireActions(this);
		}
	}

	public void onPressed() {
		isPressed = true;

		fireEvent(EventBinding.onFocusEvent);
	}

	public void onReleased() {
		isPressed = false;

		fireEvent(EventBinding.offFocusEvent);
	}

	public void onPrepare() {
	}

	public void onRelease() {
	}

	public void onAction() {
		fireEvent(EventBinding.onUnloadEvent);
	}
	
	/**
	 * Marks this item as current in the parent before the touch event fires.
	 */
	public void onTouched() {
		if (parent != null){
			parent.setCurrent(this);
		}
		
		fireEvent(EventBinding.onTouchEvent);
	}
	
	// Returns the binding for the given event type, creating and storing it when missing.
	public final EventBinding getOrCreateEvent(String eventTypeName) {
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				EventBinding eventObj = (EventBinding) events.elementAt(i);

				if (eventObj != null) {
					if (eventObj.getEventName().compareTo(eventTypeName) == 0) {
						return eventObj;
					}
				}
			}
		}

		EventBinding eventObj = new EventBinding(appContext, eventTypeName);

		if (events == null) {
			events = new Vector();
		}

		events.add(eventObj);

		return eventObj;
	}

	/**
	 * If the frame is not found, page keeps its earlier value.
	 */
	public final void setParentFrameId(int frameId) {
		parentFrameId = frameId;
		page = findParentPage();
	}

	/**
	 * x and y come first because computeWidth and computeHeight subtract the positions just
	 * stored; savedX and savedY then copy them.
	 */
	public void updateLayout() {
		positionX = computePositionX();
		positionY = computePositionY();
		designWidth = computeWidth();
		designHeight = computeHeight();
		savedX = positionX;
		savedY = positionY;
	}

	/**
	 * Uses the item's own background when it has a cache id above 0 or is of resource type, and
	 * the style's background image otherwise. A cache type sets the drawable from ImageCache when
	 * one is found; a resource type parses its url as a color and sets it as the background color.
	 * Any exception, such as a color parseColor rejects, leaves the view as it was.
	 */
	public void updateBackground() {
		try {
			ImageSource sourceItem = null;

			if (background != null && (background.cacheId > 0 || background.getInputType() == ImageSource.TYPE_RESOURCE)) {
				sourceItem = background;
			} else if (this.style != null) {
				sourceItem = this.style.getBackgroundImage();
			}

			if (sourceItem != null) {
				backgroundDrawable = ImageCache.getDrawableById(sourceItem.cacheId);

				if (sourceItem.getInputType() == ImageSource.TYPE_CACHE) {
					if (this.backgroundDrawable != null) {
						this.setBackgroundDrawable(backgroundDrawable);
					}
				} else if (sourceItem.getInputType() == ImageSource.TYPE_RESOURCE) {
					this.setBackgroundColor(Color.parseColor(sourceItem.url));
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Creates the background on first use and afterwards only changes its cache id.
	 */
	public void setBackgroundId(int cacheId) {
		if (background == null) {
			background = new ImageSource(cacheId);
		} else {
			background.setCacheId(cacheId);
		}
	}

	public final int getPositionX() {
		return positionX;
	}

	public final int getPositionY() {
		return positionY;
	}

	public final ConstraintRule getWidthRule() {
		return widthRule;
	}

	public final ConstraintRule getHeightRule() {
		return heightRule;
	}

	/**
	 * Resolves placeholders in textColor from the bound row and parses the result as hex: "ff0000"
	 * gives 16711680, then "#ff0000". colorHex keeps the string that was used.
	 */
	public final int getTextColor() {
		colorHex = null;

		if (textColor != null && textColor.compareTo("") != 0) {
			String colorValue = resolveBracketedText(dataContext, textColor);
			try {
				int hexValue = Integer.valueOf(colorValue, 16);
				colorHex = "#" + Integer.toHexString(hexValue);
				return Color.parseColor(colorHex);
			} catch (Exception ex) {
				// Reached for values with leading zeros: "00ff00" parses to 65280, parseColor
				// rejects "#ff00", and "#00ff00" is used instead. Values too large for an int,
				// such as eight-digit ones, and values written with their "#" also land here.
				colorHex = colorValue.startsWith("#") ? colorValue : "#" + colorValue;
			}
		}

		// Empty text, or text that resolves to "" and so leaves colorHex as "#", falls back to the
		// style's text color, or to black without a style. This branch has no catch, so a non-hex
		// or missing style value throws NumberFormatException.
		if ((colorHex == null) || (colorHex.compareTo("") == 0) || (colorHex.compareTo("#") == 0)) {
			if (style != null) {
				String colorValue = style.getPropertyValue(StyleRegistry.textColorKey);
				int hexValue = Integer.valueOf(colorValue, 16);
				// %06x restores leading zeros: "ff00" becomes "#00ff00".
				colorHex = String.format("#%06x", hexValue);
			} else {
				colorHex = "#000000";
			}
		}

		return Color.parseColor(colorHex);
	}

	/**
	 * Finds the style by id, or else by typeName. A found style sets styleText and sets colorHex
	 * from its text color without zero padding, so "00ff00" gives "#ff00"; it also redraws the
	 * background when the style names a bg resource. A missing style leaves those fields
	 * unchanged.
	 */
	public void setCssId(int cssId) {
		this.cssId = cssId;
		style = StyleRegistry.instance.findById(cssId);

		if (style == null) {
			style = StyleRegistry.instance.findByName(typeName);
		}

		if (style != null) {
			String textFont = style.getPropertyValue(StyleRegistry.textFontKey);

			if (textFont != null) {
				try {
					styleText = textFont;
				} catch (Exception ex) {
			
				}
			}

			String textValue = style.getPropertyValue(StyleRegistry.textColorKey);

			if (textValue != null) {
				try {
					int hexValue = Integer.valueOf(textValue, 16);
					colorHex = "#" + Integer.toHexString(hexValue);
				} catch (Exception ex) {
			
				}
			}

			String bgItem = style.getPropertyValue(StyleRegistry.bgResourceKey);

			if (bgItem != null) {
				updateBackground();
			}
		}
	}

}
