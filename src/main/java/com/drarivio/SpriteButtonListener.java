/*
 * Runs inside SSprite's lock on the updating thread; CellsView hands the work to its main-thread
 * handler.
 */
package com.drarivio;

/**
 * 精灵按钮更新回调，SSprite通过它通知按钮刷新
 */
interface SpriteButtonListener {
	void onSpriteUpdate();
}
