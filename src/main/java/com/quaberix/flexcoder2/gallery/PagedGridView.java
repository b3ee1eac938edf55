/*
 * Lays out one cell per data row in a scrolling grid, reusing a bounded pool of PageContainer
 * cells that are each copied from a template page. Properties arrive as strings through
 * applyPropertyNode or applyProperty. computeLayout turns them into pixel padding, cell size, grid
 * counts and content size. layoutContent places the content view in the vertical or horizontal
 * scroller, refresh sizes the cell pool, and updateCellsAt frees cells that left the viewport and
 * binds free ones to visible row indices. Rows come from the data source in loadData, which posts
 * a RefreshTask to the UI thread. currentPage is the selected row index shared by selection, the
 * template overlay, property reads and scrolling; touch handling maps a touch to a cell's viewId
 * and feeds it into selection.
 */
package com.quaberix.flexcoder2.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.action.FetchAction;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.CellListener;
import com.quaberix.flexcoder2.callbacks.LoadCallback;
import com.quaberix.flexcoder2.callbacks.PageActionHandler;
import com.quaberix.flexcoder2.data.DataRow;
import com.quaberix.flexcoder2.data.DataTable;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.ItemInfo;
import com.quaberix.flexcoder2.resources.IdCounter;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PagedGridView extends FlexItemView implements View.OnClickListener,View.OnLongClickListener,PageActionHandler,LoadCallback{
	
    /**
     * Orientation values compared with compareTo, so matching is exact and case-sensitive.
     */
    public static String orientationHorizontal                 = "Horizontal";
    public static String orientationVertical                  = "Vertical";	
	
	/**
	 * Pixel padding parsed by computeLayout from the padding*Value strings; all are 0 until
	 * computeLayout has run.
	 */
	public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * Holds every cell and is created only in layoutContent, so goToPage, selectPage and
     * updateCellsAt depend on layoutContent having run first.
     */
    private OverlayLayout contentView;


	/**
	 * Pool of PageContainer cells reused across rows. A cell's viewId is the row index it
	 * currently shows, or -100 while it is free for reuse.
	 */
	public Vector cells;

    ScrollPoller scrollPoller               = null;

    /**
     * Rows of the last loaded table as DataRow objects. A position in this vector is the page
     * index that currentPage, goToPage and the cells' viewId refer to.
     */
    protected Vector pages                  = new Vector();
    /**
     * Index of the selected row. setDataSourceIdIfChanged sets it to -1, which leaves no row
     * selected.
     */
    protected int currentPage               = 0;

    //properties
    public int pagingSize                   = 10;
    /**
     * loadMore only starts a fetch while fewer rows than this are loaded.
     */
    public int maxItemSize                  = 10;
    /**
     * Number of cells across the view in vertical orientation, or down it in horizontal
     * orientation. With 0, cells keep the template page's own size.
     */
    public int splitCount                   = 0;

    public String orientation               = orientationVertical;
    /**
     * Padding and spacing are kept as dimension strings. computeLayout converts them with
     * parseDimension, and getPropertyValue returns them unconverted.
     */
    public String paddingTopValue           = "0";
    public String paddingBottomValue        = "0";
    public String paddingLeftValue          = "0";
    public String paddingRightValue         = "0";
    public String horizontalSpacingValue    = "0";
    public String verticalSpacingValue      = "0";
    /**
     * When fillSpace and paging are both false, refreshPage syncs scrolling through
     * ScrollSyncTask, and selection by index or by row value also calls scrollToCurrent.
     */
    public Boolean fillSpace                = true;
    public Boolean paging                   = false;
    /**
     * When true, onItemSelected and onItemFocus leave currentPage unchanged.
     */
    public Boolean keepSelection            = false;
    public Boolean scrollbarsVisible        = true;
    /**
     * Picks where scrollToCurrent puts the selected row in the viewport, and which viewport line
     * alignedPageIndex reads.
     */
    public String pageVerticalAlign         = "Top";
    public String pageHorizontalAlign       = "Left";
    /**
     * Shift the whole content inside the view when the content is smaller than the design size;
     * see horizontalScrollOffset and verticalScrollOffset.
     */
    public String horizontalAlign           = "Left";
    public String verticalAlign             = "Top";
    
    //internal usage
    public int contentHeight                = 0;
    /**
     * Full pixel size of the grid including padding and spacing, set by computeLayout.
     */
    public int contentWidth                 = 0;
    public int cellWidth                    = 0;
    public int cellHeight                   = 0;
	/**
	 * In vertical orientation cellsPerRow is the number of columns that fit and cellsPerColumn the
	 * number of rows needed for all pages; horizontal orientation swaps the two roles.
	 */
	public int cellsPerRow                  = 1;
	public int cellsPerColumn               = 1;
    /**
     * Cap on the cell pool: the lines that fit, plus two extra lines along the scroll direction,
     * times the fixed count across.
     */
    public int maxCellsPerRow               = 1;
    public int maxCellsPerColumn            = 1;
	int horizontalSpacing                   = 0;
	int verticalSpacing                     = 0;
    /**
     * Set while the screen relayout in computeLayout runs, so a nested call during it skips the
     * relayout.
     */
    private boolean relayoutInProgress      = false;
    
    //touch tracking
    int touchedIndex                        = -1;
    /**
     * touchedIndex at the last ACTION_DOWN; onClick only selects when the click lands on the same
     * row.
     */
    private int pressedIndex                = -1;


	/**
	 * Both scrollers stay children of this view; layoutContent shows one and hides the other.
	 */
	HorizontalSnapView horizontalScroller;
	VerticalSnapView verticalScroller;

    LoadingView loadingIndicator;
	
    /**
     * Shared listener handed to every cell and the template in setCellListeners.
     */
    private CellListener cellListener;

	//templates
	public PageContainer templates;

    /**
     * Both scrollers are added here once, so layoutContent only moves contentView between them and
     * toggles visibility.
     */
    public PagedGridView(Context c, ItemInfo info, int parent) {

        super(c,info,parent);

        this.typeName = treeType;
        this.setSize(80,ItemInfo.getScreenHeight());

        pages = new Vector();
        
        horizontalScroller=new HorizontalSnapView(this,c);
        verticalScroller=new VerticalSnapView(this,c);

        loadingIndicator = new LoadingView(c);
        // Starts GONE. loadMore only starts a fetch while the indicator is GONE, and onData or
        // onError hide it again.
        loadingIndicator.setVisibility(GONE);

        horizontalScroller.setFadingEdgeLength(0);
        verticalScroller.setFadingEdgeLength(0);

        this.addView(horizontalScroller);
        this.addView(verticalScroller);
        cellListener=new MatrixListener(this);

        this.templates = new PageContainer(c);
   
    }

    /**
     * runOnUiThread runs the task at once on the UI thread and posts it otherwise, so the fetch
     * callbacks can call this from any thread.
     */
    private void hideLoadingIndicator() {
        DynamicActivity.instance.runOnUiThread(new HideViewTask(this));
    }

    /**
     * Every pooled cell and the template get the same listener, so newly added cells must pass
     * through here, as refresh does at its end.
     */
    private void setCellListeners() {
        
        //set cell listeners 
        if(cells!=null) {
            for(int i=0;i<cells.size();i++) {
                PageContainer cell=(PageContainer)cells.get(i);
                cell.propagateState(this.cellListener);
            }
        } 
	    
	    if(templates!=null) {
            templates.propagateState(cellListener);
        }
	    
    }

    /**
     * Builds one pooled cell from a snapshot of the template's primary page, sized cellWidth by
     * cellHeight. Any exception leaves the cell out, so the pool can end up smaller than refresh
     * asked for.
     */
    private void addCell() {
    
        try {
            PageContainer cell=new PageContainer(appContext,parent);
            // Cells report actions back to this view, which implements PageActionHandler.
            cell.actionHandler=this;
            
        	// With splitCount set, the template page first gets the computed cell size, so the
        	// snapshot is taken at that size.
        	if(splitCount>0) {
                templates.primaryPage.page.setWidthRuleFromStrings(FlexItemView.customKey,"" + cellWidth,"");
                templates.primaryPage.page.setHeightRuleFromStrings(FlexItemView.customKey,"" + cellHeight,"");
        	}
        	
        	// Each cell gets its own copy of the template page, not a shared reference to it.
        	cell.primaryPage = templates.snapshotPage(templates.primaryPage);
        	
        	// The size rule is set again on the copy itself, so the cell keeps the split size
        	// whatever the snapshot carries over.
        	if(splitCount>0) {
        	    cell.primaryPage.page.setWidthRuleFromStrings(FlexItemView.customKey,"" + cellWidth,"");
        	    cell.primaryPage.page.setHeightRuleFromStrings(FlexItemView.customKey,"" + cellHeight,"");
    	    }
            
            RelativeLayout.LayoutParams positionParms=new RelativeLayout.LayoutParams(cellWidth,cellHeight);
            cell.setLayoutParams(positionParms);
            
            // The cell is refreshed before it joins the pool; if refresh throws, the catch drops
            // the cell.
            cell.refresh(); 			
            cells.add(cell);
        } catch(Exception e) {
        }
    }

    /**
     * Marks every cell free with viewId -100, so the next updateCellsAt rebinds all visible
     * positions from scratch. With splitCount set, it also reapplies the current cell size. A
     * failure on one cell skips only that cell's size update.
     */
    private void resetCells() {

        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                PageContainer cell = (PageContainer) cells.elementAt(i);
                cell.viewId = -100;
                
                try {
                    if (splitCount > 0) {
                        cell.primaryPage.page.setWidthRuleFromStrings(FlexItemView.customKey,"" + cellWidth,"");
                        cell.primaryPage.page.setHeightRuleFromStrings(FlexItemView.customKey,"" + cellHeight,"");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Binds the template to the row at currentPage, renders its secondary page with that row, and
     * places it at that row's grid slot. getDataContext yields null when currentPage is out of
     * range.
     */
    private void updateTemplate() {

    	if (this.templates != null) {
    		this.templates.dataContext = this.getDataContext();
            this.templates.viewId = this.currentPage;
            this.templates.onPressed();
    		this.templates.refresh();
    		PageContainer.applyRenderContext(this.templates.secondaryPage, this.templates.dataContext);
    		this.templates.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
    		// Same slot formula as for the cells, so the template covers the selected row's cell.
    		layoutCell(this.templates, currentPage);
    	}
    }
	
	/**
	 * Largest number of rows, each cellHeight tall with verticalSpacing between them, that fits in
	 * the view height, but at least 1. Example: height 500, cellHeight 100, spacing 20 starts at 5
	 * rows; 500 + 80 = 580 > 500 drops it to 4; 400 + 60 = 460 fits. With cellHeight 0 the
	 * division throws ArithmeticException, which computeLayout catches.
	 */
	private int computeRows() {

        int height          = this.computeHeight();
        
        int rows        = (height / cellHeight);
        
        while(cellHeight*rows + ((rows-1)*verticalSpacing) > height) {
            rows--;
        }
        
        if(rows<=0) {
            rows=1;
        }
        
		return rows;
	}

	/**
	 * Same fit test as computeRows along the width. Example: width 360, cellWidth 100, spacing 30
	 * gives 3; 300 + 60 = 360 fits, so the result is 3.
	 */
	private int computeColumns() {

		int width           = this.computeWidth();

        int columns           = (width/cellWidth);

        while(cellWidth*columns + ((columns-1)*horizontalSpacing) > width) {
            columns--;
        }
        
        if(columns<=0) {
            columns=1;
        }
        
		
		return columns;
	}
    
    /**
     * Left margin that aligns narrower content in the view. Example: designWidth 400, contentWidth
     * 300 gives 50 for Center and 100 for Right. Any other value, or content at least as wide as
     * the view, gives 0.
     */
    private int horizontalScrollOffset() {
        
        int offset                              = 0;
                
        if(designWidth>contentWidth) {
            if(horizontalAlign.compareTo("Center")==0) {               
                    offset += (designWidth - contentWidth) / 2;
            } else if(horizontalAlign.compareTo("Right")==0) {            
                    offset += designWidth - contentWidth;
            } 
        }
                
        return offset;
    
    }
    
    /**
     * Vertical counterpart of horizontalScrollOffset; it uses Center and Bottom, and anything else
     * gives 0.
     */
    private int verticalScrollOffset() {
        
        int offset                              = 0;
                
        if(designHeight>contentHeight) {
            if(verticalAlign.compareTo("Center")==0) {
                offset += (designHeight - contentHeight) / 2;
            } else if(verticalAlign.compareTo("Bottom")==0){
                offset += designHeight - contentHeight;
            } 
        }
                
        return offset;
    
    }
    
    /**
     * Takes new rows only while the view is effectively visible, so setVisible and updateLayout
     * retry it. The template's cached nodes are cleared before the new rows replace pages.
     */
    private void loadData(DataTable outTable) {
        
        if(outTable!=null && isEffectivelyVisible()) {
            try {

                this.templates.cachedNode = null;
                this.templates.cachedSecondaryNode = null;
                
                // The rows replace pages as a whole, and currentPage is not clamped to the new row
                // count here.
                this.pages = outTable.getRows();
                
                if(pages==null) {
                    pages = new Vector();
                }
               
                // The RefreshTask is posted through runOnUiThread, so view work happens on the UI
                // thread even when loadData is called elsewhere.
                DynamicActivity.instance.runOnUiThread(new RefreshTask(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Row-major in vertical orientation, column-major in horizontal. Example, vertical with
	 * cellsPerRow 3, index 7, cell 100x80, spacing 10, padding 0: column 1 and row 2 give (110,
	 * 180). Horizontal with cellsPerColumn 3: column 2 and row 1 give (220, 90).
	 */
	private void layoutCell(PageContainer cell, int i) {

        int posX                    = paddingLeft + ((i % cellsPerRow) * (cellWidth+horizontalSpacing));
        int posY                    = paddingTop + ((i / cellsPerRow) * (cellHeight+verticalSpacing));
        
        if(orientation.compareTo(orientationHorizontal)==0) {
            posX                    = paddingLeft + ((i / cellsPerColumn) * (cellWidth + horizontalSpacing));
            posY                    = paddingTop + ((i % cellsPerColumn) * (cellHeight + verticalSpacing));
        }

		if(cell!=null) {
            cell.measure(cellWidth,cellHeight);
            cell.layout(posX, posY, posX+cellWidth, posY+cellHeight);
        }
	}
	
	/**
	 * Sets currentPage without a range check; goToPage is the checked path.
	 */
	private void selectPage(int pageIndex) {
	    this.currentPage = pageIndex;

        updateTemplate();	    
        contentView.invalidate();
	}
	
	@Override
	public final void refreshFromDataSource() {
	
        // loadDataSource is called again for the result, so it must return the same source both
        // times.
        if (this.loadDataSource() != null) {
	        this.loadData(this.loadDataSource().getResult());
	    }
	}
	
	/**
	 * Positions contentView inside the active scroller at the alignment offsets, sized to the full
	 * grid. Sizes come from computeLayout, which must run first.
	 */
	public final void layoutContent() {
	
        int offsetX				    = this.horizontalScrollOffset();
        int offsetY				    = this.verticalScrollOffset();

        if (this.contentView == null) {
            // contentView is created once and then emptied on each later call. That also removes
            // any indicator added on an earlier call.
            this.contentView		= new OverlayLayout(appContext,this);
        } else {
            this.contentView.removeAllViews();
        }
		
        this.contentView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
		
        // Any orientation other than orientationVertical takes the horizontal branch here.
        if (this.orientation.compareTo(PagedGridView.orientationVertical) == 0) {

            RelativeLayout.LayoutParams containerSizeRules	= new RelativeLayout.LayoutParams(this.designWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.contentView.setLayoutParams(containerSizeRules);
        
            // contentView is detached from the horizontal scroller and the vertical one is emptied
            // before the add, so contentView has no parent when it is added.
            this.horizontalScroller.removeView(this.contentView);
            this.verticalScroller.removeAllViews();
            this.verticalScroller.addView(this.contentView);		

            this.horizontalScroller.setVisibility(GONE);
            this.verticalScroller.setVisibility(VISIBLE);

        } else {

            RelativeLayout.LayoutParams containerSizeRules	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,this.designHeight);
            this.contentView.setLayoutParams(containerSizeRules);
        
            // Removing it from both scrollers first lets the same contentView be added again, also
            // after an orientation change; adding a view that already has a parent throws
            // IllegalStateException.
            this.verticalScroller.removeView(this.contentView);
            this.horizontalScroller.removeView(this.contentView);
            this.horizontalScroller.addView(this.contentView);

            this.horizontalScroller.setVisibility(VISIBLE);
            this.verticalScroller.setVisibility(GONE);
        }                


        // These params replace the RelativeLayout params set in either branch, so the final size
        // is always contentWidth by contentHeight, offset by the alignment margins.
        FrameLayout.LayoutParams p	= new FrameLayout.LayoutParams(this.contentWidth, this.contentHeight);
        p.setMargins(offsetX, offsetY, 0, 0);
        this.contentView.setLayoutParams(p);	        

        // The indicator is one cell in size and placed at y = contentHeight, at the bottom edge of
        // the grid.
        if(isLoading()) {
            RelativeLayout.LayoutParams indicatorRules=new RelativeLayout.LayoutParams(cellWidth,cellHeight);
            indicatorRules.setMargins(0,this.contentHeight,0,0);
            this.contentView.addView(this.loadingIndicator,indicatorRules);
        }
	}
	
	/**
	 * Reports the data source's isReady result. It gives false when there is no data source or the
	 * call throws.
	 */
	public final boolean isLoading() {
	
		boolean loading = false;

        try {
            loading = this.loadDataSource().isReady();
		} catch (Exception e) {		   
		}
		
        return loading;
	}	
	
    @Override
	public final String getPropertyValue(String key) {
	
        // selectedRow is synced with currentPage before the super lookup, so keys handled by the
        // base class see the current selection.
        this.selectedRow                        = this.currentPage;
	
		String value								= super.getPropertyValue(key);
		
        // Keys handled here are consulted only when the base class returned null.
        if (value == null) {
            if (key.compareTo(selectedIndexKey) == 0) {
				value = "" + this.currentPage;
           } else if (key.startsWith(selectedTableRowKey)) {
				DataRow selectedRow		= null;

                if (this.pages != null && currentPage < this.pages.size()) {
                    selectedRow         = (DataRow) this.pages.elementAt(currentPage);
				}

				if (selectedRow == null) {

					if (this.pages != null && this.pages.size() > 0) {
                        selectedRow     = (DataRow)this.pages.elementAt(0);
					}
				}

				if (selectedRow != null) {
					String stringParts[]	= StringUtils.split(key,'|'); 
					if (stringParts.length==2) {
						value				= selectedRow.getFieldByName(stringParts[1]);
					}
				}
			} else if (key.startsWith(pagingIndexKey)) {
					// Integer division of row count by pagingSize, e.g. 25 / 10 = 2. Stays "0"
					// without a data source.
					value					= "0";
				try {
                    value					= "" + (this.loadDataSource().getCount() / this.pagingSize);
				} catch (Exception e) {		   
				}
            } else if (key.compareTo(thumbDirectionKey) == 0) {
                value					    = this.orientation;
            } else if (key.compareTo(cellSpaceWidthKey) == 0) {
                value					    = this.horizontalSpacingValue;
            } else if (key.compareTo(cellSpaceHeightKey) == 0) {
                value					    = this.verticalSpacingValue;
            } else if (key.compareTo(cellCountKey) == 0) {
                value					    = "" + this.splitCount;
            } else if (key.compareTo(verticalAlignmentKey) == 0) {
                value					    = this.pageVerticalAlign;
            } else if (key.compareTo(horizontalAlignmentKey) == 0) {
                value					    = this.pageHorizontalAlign;
            } else if (key.compareTo(contentVerticalAlignmentKey) == 0) {
                value					    = this.verticalAlign;
            } else if (key.compareTo(contentHorizontalAlignmentKey) == 0) {
                value					    = this.horizontalAlign;
            } else if (key.compareTo(indicatorEnableKey) == 0) {
                value					    = "" + this.fillSpace;
            } else if (key.compareTo(scrollBarVisibleKey) == 0) {
                value					    = "" + this.scrollbarsVisible;
            } else if (key.compareTo(pagingKey) == 0) {
                value					    = "" + this.paging;
            } else if (key.compareTo(keepSelectionKey) == 0) {
                value					    = "" + this.keepSelection;
            } else if (key.startsWith(pagingSizeKey)) {
                value					    = "" + this.pagingSize;
            } else if (key.startsWith(maxItemSizeKey)) {
                value					    = "" + this.maxItemSize;
            } 
		}

		return value;
	}
    
    /**
     * Runs in this order: load rows, draw the background, fire onLoadEvent, then hide the loading
     * indicator.
     */
    @Override
   public final void initialize() {
        this.refreshFromDataSource();
        this.updateBackground();
        this.fireEvent(EventBinding.onLoadEvent);
        
        this.hideLoadingIndicator();
    }

    /**
     * Ignored while disabled. Unlike goToPage, there is no range check, and it fires
     * onItemSelectedEvent instead of onChangeEvent.
     */
    @Override
    public final void selectPageIndex(int pageIndex)    {
        if (this.enabled) {
            this.selectPage(pageIndex);
            this.refreshPage();
            this.fireEvent(EventBinding.onItemSelectedEvent);
        }                                
    }

    @Override
    public final void onError(Exception e, boolean retry) {
        this.hideLoadingIndicator();
    }

    /**
     * Reads every PROPERTY child as a Name/Value attribute pair. Known names set fields, and every
     * other PROPERTY node is passed to the base class. Children with other node names are skipped.
     */
    @Override
    public final void applyPropertyNode(Node objectOption) {
                
        Node propertyNode               = null;
         
        NodeList properties             = objectOption.getChildNodes();
        
        for (int i = 0; i < properties.getLength(); i++) {           
            propertyNode                = properties.item(i);            

            if (propertyNode.getNodeName().compareTo("PROPERTY") == 0) {
            
                String propertyName     = propertyNode.getAttributes().getNamedItem("Name").getNodeValue();
                String propertyValue    = propertyNode.getAttributes().getNamedItem("Value").getNodeValue();
               
                if (propertyName.compareTo(thumbDirectionKey) == 0) {
                    this.orientation= propertyValue;
                } else if (propertyName.compareTo(marginTopKey) == 0) {
                    this.paddingTopValue = propertyValue;
                } else if (propertyName.compareTo(marginBottomKey) == 0) {
                    this.paddingBottomValue = propertyValue;
                } else if (propertyName.compareTo(marginLeftKey) == 0) {
                    this.paddingLeftValue = propertyValue;
                } else if (propertyName.compareTo(marginRightKey) == 0) {
                    this.paddingRightValue = propertyValue;
                } else if (propertyName.compareTo(cellSpaceWidthKey) == 0) {
                    this.horizontalSpacingValue = propertyValue;
                } else if (propertyName.compareTo(cellSpaceHeightKey) == 0) {
                    this.verticalSpacingValue	= propertyValue;
                } else if (propertyName.compareTo(cellCountKey) == 0) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value, and
                    // nothing here catches it.
                    this.splitCount = Integer.parseInt(propertyValue);
                } else if (propertyName.compareTo(verticalAlignmentKey) == 0) {
                    this.pageVerticalAlign= propertyValue;
                } else if (propertyName.compareTo(horizontalAlignmentKey) == 0) {
                    this.pageHorizontalAlign= propertyValue;
                } else if (propertyName.compareTo(contentVerticalAlignmentKey) == 0) {
                    this.verticalAlign= propertyValue;
                } else if (propertyName.compareTo(contentHorizontalAlignmentKey) == 0) {
                    this.horizontalAlign= propertyValue;
                } else if (propertyName.compareTo(indicatorEnableKey) == 0) {
                    this.fillSpace	= Boolean.parseBoolean(propertyValue);
                } else if (propertyName.compareTo(scrollBarVisibleKey) == 0) {
                    this.scrollbarsVisible	= Boolean.parseBoolean(propertyValue);
                    // Scrollbar visibility is pushed to both scrollers at once, because no later
                    // layout step reapplies it.
                    if(this.horizontalScroller!=null) {
                        this.horizontalScroller.setHorizontalScrollBarEnabled(this.scrollbarsVisible);
                    }
                    if(this.verticalScroller!=null) {
                        this.verticalScroller.setVerticalScrollBarEnabled(this.scrollbarsVisible);
                    }
                } else if (propertyName.compareTo(pagingKey) == 0) {
                    this.paging = Boolean.parseBoolean(propertyValue);
                } else if (propertyName.compareTo(keepSelectionKey) == 0) {
                    this.keepSelection	            = Boolean.parseBoolean(propertyValue);
                } else if (propertyName.compareTo(pagingSizeKey) == 0) {
                    this.pagingSize	                = Integer.parseInt(propertyValue);
                } else if (propertyName.compareTo(maxItemSizeKey) == 0) {
                    this.maxItemSize	                    = Integer.parseInt(propertyValue);
                } else {
                    super.applyPropertyNode(propertyNode);
                }
            }
        }
    }

    @Override
    public final void onData(byte[] data) {
        this.hideLoadingIndicator();
	}
	
    /**
     * Hit-tests the touch against the cells in scroll-adjusted coordinates, tracks which row was
     * pressed or focused, and forwards the event to the cell showing that row. The event's
     * location is restored before every return, so callers see the original coordinates.
     */
    public final boolean dispatchTouch(MotionEvent event) {
        boolean result                          = false;

        //save raw location
        float x                                 = event.getX();
        float y                                 = event.getY();
        
        //normalize location
        event.setLocation(event.getX() - horizontalScroller.getScrollX(),event.getY() - verticalScroller.getScrollY());

        this.touchedIndex                       = -1;

        for (int i = 0; i < this.cells.size(); i++) {
            PageContainer cell                  = (PageContainer)this.cells.elementAt(i);
            if(cell!=null) {
                boolean boundsOk                = false;

                int top                         = cell.getTop() - this.verticalScroller.scrollY;
                int left                        = cell.getLeft() - this.horizontalScroller.scrollX;

                float touchX                    = event.getX();
                float touchY                    = event.getY();

                // Bounds are strict, so a touch exactly on a cell's edge or inside the spacing
                // hits no cell and leaves touchedIndex at -1.
                if(touchY>top && touchY<(top+this.cellHeight)) {
                    boundsOk                    = true;
                }
                if(boundsOk) {
                    if(touchX>left && touchX<(left+this.cellWidth)) {
                        boundsOk                = true;
                    } else {
                        boundsOk                = false;
                    }
                }

                if(boundsOk) {
                    // touchedIndex is the row index the cell shows (viewId), not the cell's
                    // position in the pool.
                    this.touchedIndex           = cell.viewId;
                    break;
                }
            }
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //focus the item under the finger when it changed during a move
                if (this.touchedIndex != this.pressedIndex) {
                    this.onItemFocus(this.touchedIndex);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // The pressed row is recorded so onClick can require the release to be on the same
                // row.
                this.pressedIndex             = this.touchedIndex;
                break;
        }

        // touchedIndex came from a cell's viewId, so this search finds that same cell.
        if(this.cells!=null && this.touchedIndex!=-1) {
            PageContainer trigger                = null;

            for (int i = 0; i < this.cells.size(); i++) {
                trigger                          = (PageContainer)this.cells.get(i);
                if (trigger.viewId==this.touchedIndex) {
                    break;
                }
            }

            if(trigger!=null) {
                result                          = trigger.dispatchTouchEvent(event);
                event.setLocation(x,y);
                return result;
            }
        }

        event.setLocation(x,y);

        return result;
    }


	/**
	 * Returns true only for selectedIndexKey, a matched selectedTableRowKey and maxItemSize. The
	 * other recognised keys set their field but still return false.
	 */
	@Override
	public final boolean applyProperty(String key, String value) {
	
        boolean result                          = false;
        // The id is captured before the base class applies the key, so a change of data source can
        // be detected afterwards.
        int dataSourceId                         = this.dataSourceId;
		boolean handled							= super.applyProperty(key,value);

        // After the data source changes, selection resumes from selectedRow and the view scrolls
        // there.
        if(key.compareTo(datasourceIdKey)==0 && dataSourceId!=this.dataSourceId) {
            this.currentPage                    = this.selectedRow;
            this.scrollToCurrent();
        }

        if (!handled) {
			if (key.compareTo(selectedIndexKey) == 0) {
                // goToPage ignores indexes outside the loaded rows, but a non-numeric value throws
                // NumberFormatException.
                this.goToPage(Integer.parseInt(value));
                
                if(!this.fillSpace && !this.paging) {
                    this.scrollToCurrent();
                }
                
                result                          = true;
			} else if (key.startsWith(selectedTableRowKey)) {
				String parts[]					    = StringUtils.split(key, '|');
				DataRow row				        = null;
				if (parts.length == 2) {
                    for (int i = 0; i < this.pages.size(); i++) {
                        row				            = (DataRow)this.pages.elementAt(i);

                        if (row != null) {
                            String compareValue		= row.getFieldByName(parts[1]);
                            if (compareValue != null && compareValue.compareTo(value) == 0) {
                                this.goToPage(i);
                    
                                if(!this.fillSpace && !this.paging) {
                                    this.scrollToCurrent();
                                }
                                return true;
                            }
                        }
                    }
				}
            } else if (key.compareTo(thumbDirectionKey) == 0) {
                this.orientation					= value;
            } else if (key.compareTo(cellSpaceWidthKey) == 0) {
                this.horizontalSpacingValue					= value;
            } else if (key.compareTo(cellSpaceHeightKey) == 0) {
                this.verticalSpacingValue					= value;
            } else if (key.compareTo(cellCountKey) == 0) {
                this.splitCount					= Integer.parseInt(value);
            } else if (key.compareTo(verticalAlignmentKey) == 0) {
                this.pageVerticalAlign					= value;
            } else if (key.compareTo(horizontalAlignmentKey) == 0) {
                this.pageHorizontalAlign					= value;
            } else if (key.compareTo(contentVerticalAlignmentKey) == 0) {
                this.verticalAlign					= value;
            } else if (key.compareTo(contentHorizontalAlignmentKey) == 0) {
                this.horizontalAlign					= value;
            } else if (key.compareTo(indicatorEnableKey) == 0) {
                this.fillSpace					= Boolean.parseBoolean(value);
            } else if (key.compareTo(scrollBarVisibleKey) == 0) {
                this.scrollbarsVisible					= Boolean.parseBoolean(value);
            } else if (key.compareTo(pagingKey) == 0) {
                this.paging					= Boolean.parseBoolean(value);
            } else if (key.compareTo(keepSelectionKey) == 0) {
                this.keepSelection					= Boolean.parseBoolean(value);
            } else if (key.compareTo(pagingSizeKey) == 0) {
                this.pagingSize					= Integer.parseInt(value);
            } else if (key.compareTo(maxItemSizeKey) == 0) {
                this.maxItemSize					= Integer.parseInt(value);
                result = true;
            }
        }

		return result;
	}

    /**
     * Writes both template pages under SUBOBJECTS as Normal and Selected, the names
     * readSubObjectsDeferred checks to route items back.
     */
    @Override
    public final Element writeObjectXml(Document document, Element ownerNode) {
        
        Element itemRoot                = super.writeObjectXml(document,ownerNode);

        Element subObjects              = document.createElement("SUBOBJECTS");
        
    	PageContainer.writeNamedPageXml(document,subObjects,"Normal",this.templates.primaryPage);
    	PageContainer.writeNamedPageXml(document,subObjects,"Selected",this.templates.secondaryPage);

        itemRoot.appendChild(subObjects);

        return itemRoot;
    }

    /**
     * Scroll-driven cell recycling. First, cells whose row slot lies fully outside the viewport
     * are marked free. Then, for each visible slot, the cell already showing that row is kept, or
     * a free cell is bound to it and laid out there. Only the scroll coordinate along the
     * orientation is tested.
     */
    public final void updateCellsAt(int scrollX, int scrollY) {
       
        //release out of bounds cells
        for(int i=0;i<cells.size();i++) {
            PageContainer cell=(PageContainer)cells.elementAt(i);
            
            // Only bound cells (viewId >= 0) are tested, since free cells hold no position.
            if(cell!=null && cell.viewId>=0) {

                int index                           = cell.viewId;
                int sourceColumn                    = (index % this.cellsPerRow);
                int sourceRow                       = (index / this.cellsPerRow);
    	        
                int sourceBoundsX                   = this.paddingLeft + (sourceColumn * (this.cellWidth + this.horizontalSpacing));
                int sourceBoundsY                   = this.paddingTop + (sourceRow * (this.cellHeight + this.verticalSpacing));
                
                boolean inBounds                           = true;
            
                if(this.orientation.compareTo(orientationHorizontal)==0) {
                    sourceColumn                    = (index / this.cellsPerColumn);
                    sourceRow                       = (index % this.cellsPerColumn);

                    sourceBoundsX                   = this.paddingLeft + (sourceColumn * (this.cellWidth + this.horizontalSpacing));
                    sourceBoundsY                   = this.paddingTop + (sourceRow * (this.cellHeight + this.verticalSpacing));

                    // Out of view when the slot ends at or before the viewport start, or starts at
                    // or after its end. Example: slot x 240 to 340, scrollX 250, designWidth 300:
                    // 250 >= 340 and 550 <= 240 are both false, so it stays bound.
                    if(scrollX>=sourceBoundsX+this.cellWidth || scrollX+this.designWidth<=sourceBoundsX) {
                        inBounds                    = false;
                    }                
                } else {
                    if(scrollY>=sourceBoundsY+this.cellHeight || scrollY+this.designHeight<=sourceBoundsY ) {
                        inBounds                    = false;
                    }                
                }
                
                if(!inBounds) {
                    cell.viewId                 = -100;
                }
            }
        }

        //recycle free cells for visible positions
	    for(int row=0;row<this.cellsPerColumn;row++) {
		    for(int col=0;col<this.cellsPerRow;col++) {

                try {         
        		    int sourceBoundsX                   = this.paddingLeft + (col * (this.cellWidth + this.horizontalSpacing));
        		    int sourceBoundsY                   = this.paddingTop + (row * (this.cellHeight + this.verticalSpacing));

			        // Row-major index for vertical; the horizontal branch replaces it with a
			        // column-major index, matching layoutCell.
			        int sourceIndex			            = (row * this.cellsPerRow) + col;

                    boolean inBounds                    = true;
            
                    if(this.orientation.compareTo(orientationHorizontal)==0) {
                        sourceIndex			            = (col * this.cellsPerColumn) + row;

                        if(scrollX>=sourceBoundsX+this.cellWidth || scrollX+this.designWidth<=sourceBoundsX) {
                            inBounds                    = false;
                        }                
                    } else {
                        if(scrollY>=sourceBoundsY+this.cellHeight || scrollY+this.designHeight<=sourceBoundsY ) {
                            inBounds                    = false;
                        }                
                    }
                
                    if(inBounds) {

                        PageContainer sourceCell            = null;
                     
                        // A cell already bound to this row is left in place, so the row is not
                        // rendered again while it stays visible.
                        for(int i=0;i<this.cells.size();i++) {
                            sourceCell=(PageContainer)this.cells.elementAt(i);
                        
                            if(sourceCell!=null && sourceCell.viewId==sourceIndex) {
                                break;
                            }
                            sourceCell                      = null;
                        }

				        // Takes the first free cell (viewId < 0). If none is left, sourceCell
				        // stays null and the following dereference throws, so the catch skips this
				        // slot.
				        if(sourceCell==null) {
					        for(int i=0;i<this.cells.size();i++) {
						        sourceCell = (PageContainer)this.cells.elementAt(i);

                                if (sourceCell != null) {
                                    if (sourceCell.viewId < 0) {
                                        break;
                                    }
                                }

						        sourceCell=null;
					        }

					        // Slots past the last row, such as the end of a partial last line,
					        // throw in elementAt before the cell is changed, so the cell stays
					        // free.
					        sourceCell.dataContext              = (DataRow)this.pages.elementAt(sourceIndex);
					        sourceCell.viewId                    = sourceIndex;
                    		
        					PageContainer.applyRenderContext(sourceCell.primaryPage, sourceCell.dataContext);
    		                
    		                this.layoutCell(sourceCell,sourceIndex);
				        }
			        }
                } catch(Exception e) {
                }
		    }
        }
	    
        contentView.invalidate();
    }

    /**
     * Always reports the event as handled, including when it is disabled or when keepSelection
     * leaves the selection unchanged.
     */
    @Override
    public final boolean onItemSelected(int selectedIndex) {

        if (this.enabled && !this.keepSelection) {
            this.selectPage(selectedIndex);
        }

        return true;
    }
    
	/**
	 * The reload runs after the visibility change, because loadData only takes rows while the view
	 * is effectively visible.
	 */
	@Override
	public final boolean setVisible(boolean visible) {
	
		boolean result		= super.setVisible(visible);

        if (this.loadDataSource() != null) {
	        this.loadData(this.loadDataSource().getResult());
        }

		return result;
	}

    /**
     * Writes the same two template pages without mode names.
     */
    @Override
    public final Element writeValueXml(Document document, Element ownerNode) {
    
        Element itemRoot                    = super.writeValueXml(document,ownerNode);
        
        Element subObjects                  = document.createElement("SUBOBJECTS");
        
    	PageContainer.writePageXml(document,subObjects,this.templates.primaryPage);
    	PageContainer.writePageXml(document,subObjects,this.templates.secondaryPage);

        itemRoot.appendChild(subObjects);
        
        return itemRoot;
    }	
	
    /**
     * Moves currentPage to the focused row and releases the template's pressed state, unless
     * keepSelection is set.
     */
    @Override
    public final boolean onItemFocus(int focusedIndex) {

        if (!keepSelection) {
            this.refreshCurrent(focusedIndex);
        }

        return true;
    }

    /**
     * Each child must be an element with an Id attribute. The id is mapped through IdCounter, then
     * looked up as a child of the primary or secondary template page, and finally as one of the
     * pages themselves. The matched item reads its node and is bound to this view's data source.
     */
    @Override
    public final void readSubObjects(Node objectOption) {
    
        Node objectNode                         = null;
        FlexItemView flexObject                 = null;

        NodeList subObjects                     = objectOption.getChildNodes();
        
        for (int i = 0; i < subObjects.getLength(); i++) {
            
            objectNode                          = subObjects.item(i);
        
            int nodeId  	                    = Integer.parseInt(objectNode.getAttributes().getNamedItem("Id").getNodeValue());
        	nodeId  		                    = IdCounter.instance.lookup(IdCounter.itemSlot,nodeId);           

    		flexObject				            = templates.primaryPage.findChildById(nodeId);
            
            if (flexObject == null)	{
        		flexObject			            = templates.secondaryPage.findChildById(nodeId);
            }
            
        	if (flexObject == null) {
				if(templates.primaryPage.getId()==nodeId) {
					flexObject                  = templates.primaryPage;
				} else if(templates.secondaryPage.getId()==nodeId) {
					flexObject                  = templates.secondaryPage;
				}
			}

        	if (flexObject != null) {
        	    flexObject.readObjectNode(objectNode);
        	    try {    
                    // Without a data source the id lookup throws, and the item keeps its previous
                    // data source.
                    flexObject.setDataSourceId(this.loadDataSource().id);
            	} catch(Exception e) {        	
            	}
			}                    
        }

		// Both template pages reset their position rules once all items have been read.
		templates.primaryPage.resetPositionRules();
		templates.secondaryPage.resetPositionRules();
    }
    
    /**
     * Rebuilds template content from the child nodes. Normal and Selected create items in the
     * primary or secondary page, while NormalPage and SelectedPage set the page's own id and
     * position. Other modes are ignored. Item and parent ids both go through the IdCounter
     * mapping.
     */
    @Override
    public final void readSubObjectsDeferred(Node objectOption) {
    
        Node nodeObject                         	= null;
        FlexItemView item                             = null;

        NodeList subCells                       	= objectOption.getChildNodes();
        
        for (int i = 0; i < subCells.getLength(); i++) {
        
            nodeObject                          	= subCells.item(i);
            
            int nodeId  	                    	= Integer.parseInt(nodeObject.getAttributes().getNamedItem("Id").getNodeValue());
        	nodeId  		                    	= IdCounter.instance.lookup(IdCounter.itemSlot,nodeId);
        	
            String nodeName                        	= nodeObject.getAttributes().getNamedItem("Name").getNodeValue();

            int parent  	                    	= Integer.parseInt(nodeObject.getAttributes().getNamedItem("RelativeLayoutId").getNodeValue());
        	parent  		                    	= IdCounter.instance.lookup(IdCounter.itemSlot,parent);           

            String nodeType                        	= nodeObject.getAttributes().getNamedItem("Type").getNodeValue();
            String subObjectMode                   	= nodeObject.getAttributes().getNamedItem("SubObjectMode").getNodeValue();

        	item						        	= null;

        	if (subObjectMode.compareTo("Normal") == 0) {
				item							= templates.primaryPage.createItem(nodeId,nodeType,nodeObject);
        	} else if (subObjectMode.compareTo("Selected") == 0) {
				item							= templates.secondaryPage.createItem(nodeId,nodeType,nodeObject);
        	} else if (subObjectMode.compareTo("NormalPage") == 0) {
                templates.primaryPage.viewId	            						= nodeId;
        		templates.primaryPage.readPositionNode(nodeObject);
     			PageContainer.resetPage(templates.primaryPage);
        	} else if (subObjectMode.compareTo("SelectedPage") == 0) {
                templates.secondaryPage.viewId	        						= nodeId;
        		templates.secondaryPage.readPositionNode(nodeObject);
     			PageContainer.resetPage(templates.secondaryPage);
        	}
        	
        	if (item != null) {
        		// RelativeLayoutId names the frame the item is placed relative to, after mapping.
        		item.setParentFrameId(parent);
	            item.readPositionNode(nodeObject);
            }            
        }
        
    }
    
    /**
     * Clears the selection when the data source actually changes, so getDataContext returns null
     * until a row is selected again.
     */
    @Override
    public final boolean setDataSourceIdIfChanged(int newId) {
    
        boolean result                    = super.setDataSourceIdIfChanged(newId);

        if (result) {
            this.currentPage        = -1;
            this.selectedRow        = this.currentPage;
        }

        return result;
    
    }

    @Override
    public final int getDesignWidth() {
        
        // The view extends from its x position to the parent's right edge.
        return this.parent.getWidth() - this.positionX;
    }
    
    /**
     * Same formula as layoutCell, returned as a new Point. Example: vertical, cellsPerRow 2, index
     * 5, cell 100x50, spacing 10, padding 0 gives (110, 120).
     */
    public final Point getCellPosition(int cellIndex) {
        
        Point result                                    = null;

        int posX                                        = paddingLeft + ((cellIndex % cellsPerRow) * (cellWidth + horizontalSpacing));
        int posY                                        = paddingTop + ((cellIndex / cellsPerRow) * (cellHeight + verticalSpacing));
        
        if(orientation.compareTo(orientationHorizontal)==0) {
            posX                                        = paddingLeft + ((cellIndex / cellsPerColumn) * (cellWidth + horizontalSpacing));
            posY                                        = paddingTop + ((cellIndex % cellsPerColumn) * (cellHeight + verticalSpacing));
        }
        
        result                                          = new Point();
        result.x                                        = posX;
        result.y                                        = posY;  
        
        return result;
    }

    @Override
    public final int getDesignHeight() {
     
     // Reports the full content height rather than the visible height.
     return this.contentHeight;
    
    }
    
    /**
     * Ignores indexes outside the loaded rows. Otherwise it selects the row, rebinds the template,
     * scrolls and fires onChangeEvent.
     */
    public final void goToPage(int pageIndex)   {
	    if(pages==null || pageIndex<0 || pageIndex >=pages.size()) {
		    return;
	    }
	    
        this.currentPage                = pageIndex;
    
        if (this.pages != null && this.pages.size() > 0) {
            this.updateTemplate();
            this.refreshPage();

            this.fireEvent(EventBinding.onChangeEvent);
        }

        contentView.invalidate();
    }

    @Override
    public final void onAction() {

    	// Every pooled cell handles the action before the base class does.
    	if(this.cells!=null) {
            for(int i=0;i<this.cells.size();i++) {
                ((PageContainer)this.cells.elementAt(i)).onAction();
    	    }
	    }

        super.onAction();
    
    }

    /**
     * Starts one fetch when loading is reported and fewer rows than maxItemSize are present. The
     * indicator turning visible is what keeps repeated calls from starting another fetch.
     */
    public final void loadMore() {        

        // Example: maxItemSize 10 with 4 rows loaded allows a fetch while isLoading is true; at 10
        // rows none starts.
        if (this.isLoading() && this.maxItemSize > this.pages.size()) {
    		if(this.loadingIndicator!=null && this.loadingIndicator.getVisibility()==GONE) {
            	this.loadingIndicator.setVisibility(VISIBLE);
                // The fetch reports back to this view, whose onData and onError hide the indicator
                // and so allow the next fetch.
                FetchAction fetchData=new FetchAction(appContext,1);
                fetchData.setListener(this);
                fetchData.setActionValue(new ActionValue(parent,this,""));
                fetchData.fetch(true);
            }
        }

        return;
    }

    /**
     * Sets currentPage without rebinding the template, then releases the template's pressed state.
     * Errors from the release are printed and ignored.
     */
    public final void refreshCurrent(int pageIndex) {

        this.currentPage            = pageIndex;

        try {
            this.templates.onReleased();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    
	@Override
	public final DataRow getDataContext() {

	    DataRow selectedRow = null;

        try {
            // Any currentPage outside the rows, such as -1, throws in elementAt, and the catch
            // leaves the result null.
            selectedRow             = (DataRow)pages.elementAt(this.currentPage);
        } catch(Exception e) {
        }

        return selectedRow;
	}
	
	/**
	 * Grows the pool to min(rows, maxCellsPerRow * maxCellsPerColumn) and never shrinks it.
	 * Example: 100 rows with a vertical grid of 3 across and 4 visible rows gives a cap of 3 * (4
	 * + 2) = 18 cells.
	 */
	public final void refresh() {
    
        int matrixSize			= 0;
        
        if(this.pages!=null)	{
	    	matrixSize		= pages.size();
        }

        if((maxCellsPerRow*maxCellsPerColumn)<matrixSize) {
	    	matrixSize		    = maxCellsPerRow*maxCellsPerColumn;
	    }
        
        // The first call builds the pool. Later calls free every existing cell and add only the
        // missing ones.
        if(this.cells==null)	{
	    	
		    cells=new Vector();

            for(int i=0;i<matrixSize;i++) {
    			this.addCell();
		    }
        } else { 
	    	this.resetCells();
            if(matrixSize>cells.size()) {
                for(int i=cells.size();i<matrixSize;i++) {
                	this.addCell();
                }
            } 
	    }

	    // Listeners are set again for all cells, including any added in this call.
	    this.setCellListeners();
	}

	@Override
	protected final void onConfigurationChanged(Configuration newConfig) {

        if(this.cells!=null) {
    		for(int i=0;i<this.cells.size();i++) {
	    		PageContainer cell=(PageContainer)this.cells.elementAt(i);
    			cell.onAction();
	    	}
    		this.cells.clear();
        }
        
    	this.refreshFromDataSource();
    	
    	super.onConfigurationChanged(newConfig);
    }
	
    @Override
	public final void updateLayout()  {
    	int currentWidth	= this.getWidth();
    	super.updateLayout();
    	int updatedWidth	= this.computeWidth();
	    if(currentWidth!=updatedWidth && this.loadDataSource()!=null) {
            this.loadData(this.loadDataSource().getResult());
        }
    }

    /**
     * Returns the index of the first cell in the grid line that crosses the alignment point of the
     * viewport, or -1 for an unknown alignment. Example, vertical Top: scrollY 250, paddingTop 0,
     * cellHeight 100, spacing 20, cellsPerRow 3 gives (250 + 50) / 120 = 2, so index 6.
     */
    public final int alignedPageIndex() {
        
        int matchIndex                          = -1;

        int offsetY				= this.verticalScroller.scrollY;
    	int offsetX				= this.horizontalScroller.scrollX;		 
        
        if (this.orientation.compareTo(orientationVertical) == 0) {        
        	
            if(this.pageVerticalAlign.compareTo("Top")==0) {
                matchIndex                      = ((offsetY - paddingTop + (cellHeight/2)) / (cellHeight + verticalSpacing)) * cellsPerRow;
            } else if(this.pageVerticalAlign.compareTo("Bottom")==0) {
                matchIndex                      = ((offsetY - paddingTop + designHeight - (cellHeight/2)) / (cellHeight + verticalSpacing)) * cellsPerRow;
            } else if(this.pageVerticalAlign.compareTo("Center")==0) {
                matchIndex                      = ((offsetY - paddingTop + (designHeight/2)) / (cellHeight + verticalSpacing)) * cellsPerRow;
            }
        } else {        
        	if(this.pageHorizontalAlign.compareTo("Left")==0) {
                matchIndex                      = ((offsetX - paddingLeft + (cellWidth/2)) / (cellWidth + horizontalSpacing)) * cellsPerColumn;
            } else if(this.pageHorizontalAlign.compareTo("Right")==0) {
                matchIndex                      = ((offsetX - paddingLeft + designWidth - (cellWidth/2)) / (cellWidth + horizontalSpacing)) * cellsPerColumn;
            } else if(this.pageHorizontalAlign.compareTo("Center")==0) {
                matchIndex                      = ((offsetX - paddingLeft + (designWidth/2)) / (cellWidth + horizontalSpacing)) * cellsPerColumn;
            }
        }
	    
        return matchIndex;
    }

	@Override
	public final void onClick(View v) {

        // A click selects only when the row under the finger matches the row pressed at
        // ACTION_DOWN.
        if(this.touchedIndex!=-1 && this.touchedIndex==this.pressedIndex) {
            this.onItemSelected(this.touchedIndex);
		
            //run the follow-up task 100 ms after the selection
    		new Handler().postDelayed(new DelayedCheckTask(this),100);
        }
	}

	@Override
	public final boolean onLongClick(View v) {
	    // Selects the touched row. The handler returns false, so the long press is not reported as
	    // consumed.
	    if(this.touchedIndex!=-1) {
            this.onItemSelected(this.touchedIndex);
	    }
        return false;
    }

    /**
     * In free-scroll mode, with neither fillSpace nor paging set, scrolling is synced on the
     * UI thread; otherwise it jumps straight to the current page.
     */
    public final void refreshPage() {
    
        if(!this.fillSpace && !this.paging) {
		    DynamicActivity.instance.runOnUiThread(new ScrollSyncTask(this));
	    } else {
	    	this.scrollToCurrent();
	    }
    }

    /**
     * Scrolls so the line holding currentPage sits at the top, center or bottom of the viewport,
     * less the alignment offset. The target is clamped to the scrollable range. Example, vertical
     * Top: currentPage 7, cellsPerRow 3, cellHeight 100, spacing 20, paddingTop 10 gives 2 * 120 +
     * 10 = 250; with Center and designHeight 400 it is 250 - 150 = 100.
     */
    public final void scrollToCurrent() {
    
        if (this.orientation.compareTo(orientationVertical) == 0) {
            
            int scrollY         = 0;
            
            if(this.pageVerticalAlign.compareTo("Top")==0) {
                scrollY += (this.currentPage / this.cellsPerRow) * (this.cellHeight + this.verticalSpacing);
                scrollY += this.paddingTop;
            } else if(this.pageVerticalAlign.compareTo("Bottom")==0) {                
                // Bottom aligns the end of the row's slot, spacing included, with the viewport
                // bottom.
                scrollY += ((this.currentPage / this.cellsPerRow) + 1) * (this.cellHeight + this.verticalSpacing);
                scrollY -= this.designHeight;
                scrollY += this.paddingTop;
            } else if(this.pageVerticalAlign.compareTo("Center")==0) {
                scrollY += (this.currentPage / this.cellsPerRow) * (this.cellHeight + this.verticalSpacing);
                scrollY -= (this.designHeight - this.cellHeight)/2;
                scrollY += this.paddingTop;
            }

            scrollY -= this.verticalScrollOffset();
            
            // Clamped into 0 .. contentHeight - designHeight. Content shorter than the view gives
            // 0.
            if(scrollY<0) {
                scrollY = 0;            
            } else if(scrollY>contentHeight-designHeight) {
                scrollY = contentHeight-designHeight;
                if(scrollY<0) {
                    scrollY = 0;
                }
            }
    	
            // The scroller receives the clamped value minus one, so a clamp to 0 passes -1.
            verticalScroller.smoothScrollTo(0,scrollY-1);
	    } else {
        
            int scrollX         = 0;
            
            if(this.pageHorizontalAlign.compareTo("Left")==0) {
                scrollX += (this.currentPage / this.cellsPerColumn) * (this.cellWidth + this.horizontalSpacing);
                scrollX += this.paddingLeft;
            } else if(this.pageHorizontalAlign.compareTo("Right")==0) {                
                scrollX += ((this.currentPage / this.cellsPerColumn) + 1) * (this.cellWidth + this.horizontalSpacing);
                // The horizontal branch measures the viewport with computeWidth, while the
                // vertical branch uses designHeight.
                scrollX -= this.computeWidth();
                scrollX += this.paddingLeft;
            } else if(this.pageHorizontalAlign.compareTo("Center")==0) {
                scrollX += (this.currentPage / this.cellsPerColumn) * (this.cellWidth + this.horizontalSpacing);
                scrollX -= (this.computeWidth() - this.cellWidth)/2;
                scrollX += this.paddingLeft;
            }

            scrollX -= this.horizontalScrollOffset();
            
            
            if(scrollX<0) {
                scrollX = 0;            
            } else if(scrollX>this.contentWidth-this.computeWidth()) {
                scrollX = this.contentWidth-this.computeWidth();
                if(scrollX<0) {
                    scrollX = 0;
                }
            }
    	
            horizontalScroller.smoothScrollTo(scrollX-1,0);
        }
    }
    
    /**
     * Converts the property strings into pixels, derives the cell size, and counts how many cells
     * fit across and how many lines all rows need. From that it sets the content size, then
     * relayouts the screen once when this view wraps its content.
     */
    public final void computeLayout() {

        paddingLeft                 = DynamicActivity.instance.parseDimension(this.paddingLeftValue);
        paddingRight                = DynamicActivity.instance.parseDimension(this.paddingRightValue);
        paddingTop                  = DynamicActivity.instance.parseDimension(this.paddingTopValue);
        paddingBottom               = DynamicActivity.instance.parseDimension(this.paddingBottomValue);
        horizontalSpacing           = DynamicActivity.instance.parseDimension(this.horizontalSpacingValue);
        verticalSpacing             = DynamicActivity.instance.parseDimension(this.verticalSpacingValue);

	    // With no split, each cell takes the template page's size. With a split, the cross-axis
	    // size is shared equally and the other axis keeps the template's size.
	    if(this.splitCount==0) {
		    cellWidth           = templates.primaryPage.computeWidth();
            cellHeight          = templates.primaryPage.computeHeight();
	    } else {
	        if(this.orientation.compareTo(orientationVertical)==0) {
	            // Example: width 360, padding 10 + 10, spacing 8, splitCount 3 gives (360 - 20 -
	            // 16) / 3 = 108 pixels per cell.
	            cellWidth       = ((this.computeWidth() - (paddingLeft + paddingRight) - ((this.splitCount - 1) * horizontalSpacing)) / this.splitCount);
	            cellHeight      = templates.primaryPage.computeHeight();
	        } else {
		        cellWidth       = templates.primaryPage.computeWidth();
        	    cellHeight      = ((this.computeHeight() - (paddingTop + paddingBottom) - ((this.splitCount - 1) * verticalSpacing)) / this.splitCount);            	
        	    // The computed height is applied to the secondary template page only in horizontal
        	    // orientation; the width below is applied in both.
        	    templates.secondaryPage.page.setHeightRuleFromStrings(FlexItemView.customKey,"" + this.cellHeight,"");
	        }
        	
    		templates.secondaryPage.page.setWidthRuleFromStrings(FlexItemView.customKey,"" + this.cellWidth,"");
    	}

	    // Counts start at 1, so a failure below leaves a 1x1 grid rather than stale values.
	    this.cellsPerRow            = 1;
        this.cellsPerColumn         = 1;
    
        int pageCount               = 0;

		if (pages != null) {
              pageCount			    = pages.size();
		}
	
        if (this.orientation.compareTo(orientationVertical) == 0) {
            try {
                this.cellsPerRow                = this.computeColumns();
                this.maxCellsPerRow             = this.cellsPerRow;
                // Lines needed, rounded up. Example: 25 rows with 3 across gives 8, and remainder
                // 1 raises it to 9.
                this.cellsPerColumn             = pageCount / this.cellsPerRow;

                if(pageCount % this.cellsPerRow > 0) {
                    this.cellsPerColumn++;
                }
                // Two extra lines beyond those that fit, used by refresh as the pool cap.
                this.maxCellsPerColumn          = this.computeRows()+2;
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.cellsPerColumn             = this.computeRows();
                this.maxCellsPerColumn          = this.cellsPerColumn;
                this.cellsPerRow                = pageCount / this.cellsPerColumn;

                if(pageCount % this.cellsPerColumn > 0) {
                    this.cellsPerRow++;
                }
                this.maxCellsPerRow             = this.computeColumns()+2;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }        
                
        // Example: 3 across, cell 108, spacing 8, padding 10 + 10 gives 20 + 324 + 16 = 360 pixels
        // wide.
        this.contentWidth           = this.paddingLeft + this.paddingRight + (this.cellsPerRow * this.cellWidth) + ((this.cellsPerRow - 1) * this.horizontalSpacing);
        this.contentHeight          = this.paddingTop + this.paddingBottom + (this.cellsPerColumn * this.cellHeight) + ((this.cellsPerColumn - 1) * this.verticalSpacing);


        //relayout the active screen once, unless a relayout is already running
        if (((this.getHeightRule().wrapContent || this.getWidthRule().wrapContent) && !relayoutInProgress)) {
            try {
               // The flag is raised before the relayout and cleared on both the normal and the
               // exception path, so a later call can relayout again.
               relayoutInProgress = true;
               DynamicActivity.instance.screenManager.getCurrentPage().relayout();
               relayoutInProgress = false;
            } catch(Exception e) {
               relayoutInProgress = false;
            }
        }
	}
}
