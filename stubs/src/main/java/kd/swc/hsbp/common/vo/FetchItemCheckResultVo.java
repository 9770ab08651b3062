// Stand-in for the salary platform module's (kd.swc.hsbp) result of the check of fetch items
// already in use: the result code ("3": some are used) and their names.
package kd.swc.hsbp.common.vo;

public class FetchItemCheckResultVo {
    private String result;
    private String fetchItemList;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return the names of the fetch items in use, joined with "、"
     */
    public String getFetchItemList() {
        return fetchItemList;
    }

    public void setFetchItemList(String fetchItemList) {
        this.fetchItemList = fetchItemList;
    }
}
