// Stand-in for the online DynamoDB service: runs dynalite (a DynamoDB implementation) on this
// machine, in memory, and creates the game table "evolution" (key id) with its index stat-index.
// Port: EVOLUTION_DYNAMODB_PORT, 4567 by default.
const http = require('http');
const dynalite = require('dynalite');

const port = Number(process.env.EVOLUTION_DYNAMODB_PORT || 4567);

function call(target, body) {
  return new Promise((resolve, reject) => {
    const data = JSON.stringify(body);
    const req = http.request({
      host: '127.0.0.1', port, method: 'POST', path: '/',
      headers: {
        'Content-Type': 'application/x-amz-json-1.0',
        'X-Amz-Target': 'DynamoDB_20120810.' + target,
        'X-Amz-Date': '20260101T000000Z',
        'Authorization': 'AWS4-HMAC-SHA256 Credential=stand-in/20260101/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0',
      },
    }, res => {
      let out = '';
      res.on('data', c => { out += c; });
      res.on('end', () => (res.statusCode === 200 ? resolve(out) : reject(new Error(out))));
    });
    req.on('error', reject);
    req.end(data);
  });
}

const throughput = { ReadCapacityUnits: 5, WriteCapacityUnits: 5 };
dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 }).listen(port, '127.0.0.1', async () => {
  await call('CreateTable', {
    TableName: 'evolution',
    AttributeDefinitions: [{ AttributeName: 'id', AttributeType: 'S' }, { AttributeName: 'stat', AttributeType: 'S' }],
    KeySchema: [{ AttributeName: 'id', KeyType: 'HASH' }],
    ProvisionedThroughput: throughput,
    GlobalSecondaryIndexes: [{
      IndexName: 'stat-index',
      KeySchema: [{ AttributeName: 'stat', KeyType: 'HASH' }],
      Projection: { ProjectionType: 'ALL' },
      ProvisionedThroughput: throughput,
    }],
  });
  console.log('DynamoDB stand-in with the table evolution at http://localhost:' + port);
});
