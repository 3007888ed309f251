// Stand-in for the host platform's pivot-analysis data provider, called by the host with the page
// id of the report view that opened the analysis.
package kd.bos.entity.qing;

public interface IQingDataProvider {
    QingMeta getMeta(String pageId);

    QingData getData(String pageId, int startRow, int limit);
}
