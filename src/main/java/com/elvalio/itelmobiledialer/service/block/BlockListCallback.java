package com.elvalio.itelmobiledialer.service.block;

/**
 * Receives the block-list replies (types 38, 40, 42 and 44) that service.SignupManager takes off
 * the signalling channel; service.contactblock.ContactBlockManager handles them.
 */
public interface BlockListCallback {
    void handleBlockResponse(byte[] data);

    void handleUnblockResponse(byte[] data);

    void handleBlockListResponse(byte[] data);
}
