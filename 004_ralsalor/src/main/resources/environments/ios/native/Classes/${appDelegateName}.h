#import <UIKit/UIKit.h>
#import "WLCordovaAppDelegate.h"

@interface ${appDelegateName} : WLCordovaAppDelegate
@end
