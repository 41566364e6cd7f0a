/*
 * The player page's part of the VPAID environment: the slot the creative draws in and the video
 * element it may play in.
 */
var avoVpaidUi = {
    environment: function () {
        return {
            slot: document.getElementById('avo-slot'),
            videoSlot: document.getElementById('avo-video'),
            videoSlotCanAutoPlay: true
        };
    }
};
