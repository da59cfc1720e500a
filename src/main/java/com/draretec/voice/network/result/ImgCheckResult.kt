package com.draretec.voice.network.result

/**
 * Answer of /app/imgcheck: callers only read the response code.
 */
class ImgCheckResult
