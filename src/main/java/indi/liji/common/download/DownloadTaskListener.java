package indi.liji.common.download;

/**
 * 下载任务状态监听者
 * @Filename: DownloadTaskListener.java
 */
public interface DownloadTaskListener {
	/**
	 * The task is added to the task queue and waiting for execution
	 */
	public  void onTaskAdded();
	/**
	 * The task is waiting
	 */
	public  void onTaskWaiting();
	/**
	 * The task execution
	 */
	public  void onTaskStart();
	/**
	 * Receiving data and progress of receiving data in this method can
	 * get the latest receiving progress data
	 *
	 */
	public  void onTaskRunning(long downloadedbytes,long totalbytes);
	/**
	 * The task is stopped
	 */
	public void onTaskStop();
	/**
	 * 下载完毕
	 */
	public void onTaskFinished();
	/**
	 * 下载失败
	 * @param errorCode 错误代码
	 * @param msg		错误信息
	 */
	public void onTaskError(int errorCode,String msg);
}
