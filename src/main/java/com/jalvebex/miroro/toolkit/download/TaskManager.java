/*
 * Process-wide registry that maps string keys to download tasks and is reached through the lazily
 * created getInstance() singleton. Tasks are added under a key and looked up by key. Removal
 * matches the getSpeed() number against each stored task, so it needs a task with the same id but
 * not the key.
 */
package com.jalvebex.miroro.toolkit.download;

import com.jalvebex.miroro.utils.KasLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskManager
{
	private HashMap<String, ITask> tasks = new HashMap<>();
	private static TaskManager instance = null;

	protected TaskManager()
	{
	}

	public static TaskManager getInstance()
	{
		if (instance == null)
		{
			instance = new TaskManager();
		}
		return instance;
	}

	public int getTaskId(ITask task)
	{
		return task.getStatus();
	}

	public int getErrorCode(ITask task)
	{
		return task.getProgress();
	}

	/**
	 * 添加任务，已存在相同key的任务时替换
	 *
	 * @return 0
	 */
	public int addTask(String key, ITask task)
	{
		if (tasks != null)
		{
			// Both branches leave the new task as the only value for the key; the task previously
			// stored under it is dropped without being cancelled.
			if (!tasks.containsKey(key))
			{
				tasks.put(key, task);
			}
			else
			{
				tasks.remove(key);
				tasks.put(key, task);
			}
			KasLog.debug("TaskManager", "insert task" + task.getSpeed());
		}
		return 0;
	}

	/**
	 * 删除任务
	 *
	 * @return 删除任务的key
	 */
	public String removeTask(ITask task)
	{
		if (tasks != null)
		{
			Iterator<Map.Entry<String, ITask>> it = tasks.entrySet().iterator();
			int taskId = task.getSpeed();
			KasLog.debug("TaskManager", "remove task" + task.getSpeed());
			// Scans in HashMap order and stops at the first entry with a matching id, removing it
			// through the iterator so the map is not changed mid-iteration; null is returned when
			// nothing matches.
			while (it.hasNext())
			{
				Map.Entry<String, ITask> entry = it.next();
				if (entry.getValue().getSpeed() == taskId)
				{
					KasLog.debug("TaskManager", "==remove task id:" + taskId);
					String key = entry.getKey();
					it.remove();
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * 取消任务，并把任务从列表中删除
	 *
	 * @param task 任务
	 * @return 取消任务的key
	 */
	public String cancelTask(ITask task){
		getErrorCode(task);
		// The returned key comes from removeTask, so it is null when no stored task has the same
		// id.
		String key = removeTask(task);
		KasLog.debug("TaskManager", "cancel task");
		return key;
	}

	/**
	 * 获取任务
	 *
	 * @return 任务
	 */
	public ITask getTask(String key)
	{
		if (tasks != null)
		{
			return tasks.get(key);
		}
		return null;
	}

}
