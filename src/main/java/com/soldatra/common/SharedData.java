package com.soldatra.common;

/*
 * Singleton patern class used for the application to store various resources to be common for all activities
 */

public class SharedData  {
	public int		currentlySelectedMenuItem				= 0;
	public boolean[]		shouldExpandLiveEventsList;
	
	//euro related variables
	public int		currentQuizDifficulty					= 0;
	
	
	private SharedData() {
		_instance = this;
	}
	
	
	/**
	 * The private constructor stores itself in _instance, so only the first call creates an
	 * object; later calls return it.
	 */
	public static synchronized SharedData getInstance() {
		if (_instance != null)
			return _instance;
		else
			return new SharedData();
	}
	
	private static SharedData _instance = null;
}
