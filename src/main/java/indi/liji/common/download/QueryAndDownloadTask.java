package indi.liji.common.download;

/**
 * 查询远程文件大小，下载文件 任务
 * @Filename: QueryAndDownloadTask.java
 */
public class QueryAndDownloadTask implements Runnable {
	/**
	 * Does nothing yet, so scheduling this task has no effect.
	 */
	@Override
	public void run() {
	}

}
