package unnamed;

import java.util.Map;

/*
 * 分页管理类
 */
public class PagingState {
	public void setPageStep(int pageStep) {
		this.pageStep = pageStep;
	}

	public void setParams(Map params) {
		this.params = params;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	
	/**
	 * params must be set first. The same map is modified in place and returned. Modes other than
	 * 1, 2 and 4 leave it as it was.
	 */
	public Map buildParams() {
		// mode 1: 按nextIndex分页; mode 2、4: 按page分页
		if (mode == 1)
			params.put("nextIndex", Integer.toString(nextIndex));
		else if (mode == 2) {
			params.put("page", Integer.toString(page));
			params.put("page_size", Integer.toString(pageSize));
		} else if (mode == 4) {
			params.put("page", Integer.toString(page));
			params.put("page_size", Integer.toString(pageSize));
		}
		return params;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Keeps params, mode, pageSize and pageStep.
	 */
	public void reset() {
		nextIndex = 0;
		totalPages = 0;
		page = 1;
		total = 0;
		finished = false;
	}

	public void setNextIndex(int index) {
		nextIndex = index;
	}

	/**
	 * Clamps to totalPages + 1 and sets finished. With totalPages 5, page 4 and step 3, page
	 * becomes 6. When totalPages is 0 (no total known, as in nextIndex paging), finished stays as
	 * the parser set it.
	 */
	public void nextPage() {
		if (totalPages == 0) {
			page = page + pageStep;
		} else {
			if (totalPages + 1 < page + pageStep) {
				page = totalPages + 1;
				setFinished(true);
			} else {
				page = page + pageStep;
			}
		}
		if (totalPages != 0 && page > totalPages) {
			setFinished(true);
		}
	}

	public void setTotalPages(int pages) {
		totalPages = pages;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Rounds up, in pages of pageSize / pageStep items, the unit page counts in (one request asks
	 * for pageStep pages): total 25 with pageSize 10 and pageStep 1 gives 3 pages, total 90 with
	 * pageSize 60 and pageStep 2 gives 3. pageSize 0 leaves totalPages unchanged.
	 */
	public void setTotal(int total) {
		this.total = total;
		if (pageSize != 0) {
			int perPage = pageSize / pageStep;
			if (total % perPage == 0) {
				setTotalPages(total / perPage);
			} else {
				setTotalPages(total / perPage + 1);
			}
		}
		if (total == 0) {
			setFinished(true);
		}
	}

	public int getTotal() {
		return total;
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getPageStep() {
		return pageStep;
	}

	private Map params = null;
	private int nextIndex = 0;
	private int totalPages = 0;
	private int page = 1;
	private int total = 0;
	private int pageSize = 10;
	private int mode = 1;

	private int pageStep = 1;
	private boolean finished;
}
