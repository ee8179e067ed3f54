/*
 * Speech event callbacks. Each receives a fixed event name, except Results, which receives the
 * comma-joined matches.
 */
package com.lorvimex.androidplugin.speech;

public interface ISpeech 
{
	public void ReadyForSpeech(String parameter);
	public void BeginningOfSpeech(String parameter);
	public void EndOfSpeech(String parameter);
	public void Error(String parameter);
	public void Results(String parameter);
}
