/*
 * Declares an empty abstract base type that has no members or behaviour.
 */
package com.dalvodex.sms.announcer.main;

public abstract class TipsBase {

}
