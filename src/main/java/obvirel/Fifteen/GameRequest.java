/*
 * Names game requests and states: new game, training, mode change, pause, resume.
 */
package obvirel.Fifteen;

enum GameRequest
{
    NONE_NEED,           
    NEED_NEW_GAME,
    NEED_PLAYING,
    PLAYING,
    NEED_NEW_TRAINING,
    NEED_TRAINING,
    TRAINING,
    NEED_NEW_MODE,
    NEED_PAUSE,
    NEED_RESUME,        
}
