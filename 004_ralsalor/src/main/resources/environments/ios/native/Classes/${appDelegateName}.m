#import "${appDelegateName}.h"

@implementation ${appDelegateName}
@end
