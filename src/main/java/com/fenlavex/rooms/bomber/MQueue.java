package com.fenlavex.rooms.bomber;

/**
 * A multiplayer message waiting to be applied; Bomber only keeps and clears the queue.
 */
class MQueue {
}
