package com.norritec.shared.logging;

/*package*/ class LoggerFactory$1
{
}
